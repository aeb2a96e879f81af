/*
 * Prints a sequence and its clone, then changes the clone's nucleotide and name and prints both
 * again.
 */
package fenlenor.dna;

public class test {
	public static void main(String[] args) {
		Sequence a = new Sequence("a", "abcd");
		Sequence b = (Sequence) a.clone();
		a.print();
		b.print();
		b.setNucleotideAt(1, 'c');
		b.setName("b");
		a.print();
		b.print();
		
	}
}
