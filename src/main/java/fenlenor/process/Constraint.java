/*
 * Holds a set of constraints as two lists: size-class records (class number, class size, mutation
 * count) and pairwise relations (two class numbers and the size they share). The lists are filled
 * by add calls or parsed from a token file by read. The selector methods filter and sort these
 * lists into fresh arrays through one shared scratch list. removeRedundancy first renumbers
 * classes so that numbers follow ascending size, then snapshots the sorted arrays. It then drops
 * each relation that the remaining ones already imply, either by a chain of containments or by a
 * containing class being disjoint from the other class; its lookups assume class numbers are
 * exactly 1..n.
 */
package fenlenor.process;

import fenlenor.util.Input;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/* 
 This class is to read in a set of constraint and store as a collection 
 of singleton and doubleton sizes.
*/

public class Constraint implements Serializable {
	/**
	 * Reused by getAll: each call clears it and refills it with the live sizes and relations
	 * lists, so a list returned earlier changes with later calls.
	 */
	List all = new ArrayList();
	List sizes = new ArrayList();
	List relations = new LinkedList();

	public void setDebug(boolean b) {
		debug = b;
	}

	/**
	 * Each element goes through add(Object), so an element of the wrong type is reported and
	 * skipped on its own while the rest are still added.
	 */
	public void add(Collection col) {
		Iterator it = col.iterator();
		while (it.hasNext())
			add(it.next());
	}

	public List getAll() {
		all.clear();
		all.add(sizes);
		all.add(relations);
		return all;
	}

	public void add(Object obj) {
		if (obj instanceof Size) {
			sizes.add(obj);
			return;
		}
		if (obj instanceof Relation) {
			relations.add(obj);
			return;
		}
		// Anything that is neither a Size nor a Relation is reported on standard output and
		// dropped.
		System.out.println("Adding constraint failed: Wrong types");
	}

	/**
	 * Size and Relation do not override equals, so removal only matches the very instance that was
	 * added.
	 */
	public void remove(Object obj) {
		if (obj instanceof Size) {
			sizes.remove(obj);
		}
		if (obj instanceof Relation) {
			relations.remove(obj);
		}
	}
	
	public int size() {
		return sizes.size() + relations.size();
	}
	
	public void addSize(int k, int size, int mutation) {
		sizes.add(new Size(k, size, mutation));
	}

	public void addRelation(int a, int b, int size) {
		relations.add(new Relation(a, b, size));
	}	


	public void clear() {
		sizes.clear();
		relations.clear();
	}

	/* Read constraint file with the given name */

	public static Constraint read(String file) {
		// Each record is a type word followed by three numbers; "R" makes a Relation (class,
		// class, shared size) and any other word makes a Size (number, size, mutations). Reading
		// stops when no further word comes. Any exception is printed and the records parsed so far
		// are still returned, so a bad file yields a partial set rather than a failure.
		Constraint col = new Constraint();

		Reader fin = null;
		try {
			fin = new BufferedReader(new FileReader(file));
			StreamTokenizer in = new StreamTokenizer(fin);
			int sum = 0;
			for (;;) {
				String type = Input.nextWord(in);

				if (type == null)
					break;

				// In this version, the mutation number must follow
				// the size class statement and they always exist

				int first = (int) Input.nextNumb(in);
				int second = (int) Input.nextNumb(in);
				int third = (int) Input.nextNumb(in);

				if (type.equals("R")) {
					col.add(new Relation(first, second, third));
				} else {
					col.add(new Size(first, second, third));
					// Only size records add to the mutation total printed at the end.
					sum += third;
				}
			}

			System.out.println("\nTotal number of mutation ="+sum);

		}
		catch (Throwable e) {
			System.err.println (e);
		}
		finally {
			if (fin != null) {
				try {
					fin.close();
				}
				catch (IOException e) {
					System.err.println (e);
				}
			}
		}

		return col;
	}
	
	public Size[] getSizes() { return getAllSize(sizes); }
	public Relation[] getRelations() { return getAllRelation(relations); }
	
	public Size[] getAllSize() { return getAllSize(sizes); }
	public Size[] getSingletonSize() { return getSingletonSize(sizes); }
	public Size[] getNonSingletonSize() { return getNonSingletonSize(sizes); }

	public Relation[] getSingletonRelation() { return getSingletonRelation(relations); }
	public Relation[] getNonSingletonRelation() { return getNonSingletonRelation(relations);}
	public Relation[] getAllRelation() { return getAllRelation(relations); }

	/* one class has one and only one number at max*/

	boolean debug = false;

	/**
	 * Sorts sizes by size, then by number, and relabels classes so that the (i+1)-th smallest
	 * becomes number i+1; trans[i+1] records the number that class held when its slot was reached,
	 * and trans[0] stays unused. Slots before i already hold 1..i, so the class that held i+1 lies
	 * further on and takes m in the swap. Example: classes 1, 2, 3 with sizes 5, 2, 9 end up
	 * numbered 2, 1, 3. This assumes the numbers are exactly 1..n.
	 */
	int[] renumber() {
		Collections.sort(sizes);
		int[] trans = new int[sizes.size()+1];
		int l = sizes.size();
		for (int i=0; i<l; i++) {
			int m = ((Size)sizes.get(i)).number;
			trans[i+1] =m;
			if (m != i+1) exchange(i+1, m);
		}

		// Relations are sorted only after the swaps, because exchange rewrites their class
		// numbers.
		Collections.sort(relations);
		return trans;
	}

	void exchange(int a, int b) {
		Relation rr;
		Size ss;
		for (int i=0; i<sizes.size(); i++) {
			ss = (Size)sizes.get(i);
			if (ss.number == a) ss.number = b;
			else if (ss.number == b) ss.number = a;
		}
		for (int i=0; i<relations.size(); i++) {
			rr = (Relation)relations.get(i);
			if (rr.numberA == a) rr.numberA = b;
			else if (rr.numberA ==b) rr.numberA = a;
				
			if (rr.numberB == a) rr.numberB = b;
			else if (rr.numberB == b) rr.numberB = a;
			// A swap can invert a pair; swapping it back keeps numberA below numberB, as the
			// constructor set it.
			if (rr.numberA > rr.numberB) rr.exchange(); // keep order
		}
	}

	/* Remove relations that are implied by the remaining ones,
	   either through exclusion or through inclusion. */

	Relation[] relation;	// local List of active relationship
	/**
	 * Indexed by class number minus one, which holds because after renumber class k is the k-th
	 * smallest and getAllSize keeps that order, provided every size lies in 1..100000.
	 */
	Size[] size;		// local List of singleton size

	public int[] removeRedundancy() {
		int[] trans = renumber(); 

		relation = this.getAllRelation();
		size = this.getAllSize();
		int pre = relations.size();

		// Each relation is blanked while it is tested, so only the others can imply it; redundant
		// ones stay null, so later tests cannot lean on a relation already removed. Example: sizes
		// 2, 5, 9 for classes 1, 2, 3 with relations (1,2,2), (2,3,5), (1,3,2): class 1 lies
		// inside class 3, and the chain 1 in 2 in 3 exists, so (1,3) is removed while the other
		// two stay.
		for (int k=0; k<relation.length; k++) {
			Relation rr = relation[k];
			relation[k] = null;
			if (isRedundant(rr))	relations.remove(rr);
			else relation[k] = rr;
		}
		if (debug) {
			System.out.println((pre - relations.size()+" relations have been removed."));
			System.out.println("Non redundent relations are: ");
			print(relations);
		}
		return trans;
	}

	/**
	 * A zero share (disjoint classes) is redundant when other relations force the exclusion; a
	 * full containment is redundant when a chain of containments links the two classes; partial
	 * overlaps, where reOrder gives -1, are always kept.
	 */
	boolean isRedundant(Relation r) {
		if (debug) System.out.println("Checking for relation r=("+r+")");
		int m = reOrder(r);
		if (m<0) 	return false;
		if (m ==0 && isExclusive(r.numberA, r.numberB)) {
			if (debug) System.out.println("Yah, r=("+r+") is (exclusion) redundant\n");
			return true;
		}
		else if (m > 0 && isRightOrder(r.numberA, r.numberB)) {
			if (debug) System.out.println("Yah, r=("+r+") is (inclusion) redundant\n");
			return true;
		}
		else	return false;
	}

	/* Order relation so r.A contains all info of r.B.  Returns 0 for
	   those without share, -1 if neither contains the other */

	int reOrder(Relation r) {
		// Returns 1 when class A is wholly shared and B is strictly larger, swapping first if B is
		// the contained one, so afterwards numberA is the contained class even if that puts it
		// above numberB. A zero share returns 0 before any sizes are read; equal sizes that are
		// fully shared give -1.
		int a = r.numberA;
		int b = r.numberB;
		if (r.shareSize ==0) return 0;
		if (size[a-1].size == r.shareSize && size[b-1].size > r.shareSize) 
			return 1;
		if (size[b-1].size == r.shareSize && size[a-1].size > r.shareSize) {
			r.exchange();  
			return 1; 
		}

		return -1;
	}

	/* Check the existence of a=0 or b=0 */

	boolean isExclusive(int a, int b) {
		// True if an active relation says a and b share nothing, or if a or b lies inside a class
		// that is itself exclusive of the other, since anything inside a class disjoint from b is
		// disjoint from b too. Each recursive step moves to a strictly larger class, so the search
		// ends.
		for (int i=0; i<relation.length; i++) {
			if (relation[i] == null) continue;
			int m = reOrder(relation[i]);

			if (m == 0  && ((a == relation[i].numberA && b == relation[i].numberB) ||
					(b == relation[i].numberA && a == relation[i].numberB))) { 
				if (debug) System.out.println("Eeclusion find "+ relation[i].numberA+" X "+relation[i].numberB+" = 0");
				return true;
			}
			if (m > 0) {
				if (relation[i].numberA == a) {
					if (debug) System.out.println("Exclusion find "+a+" << "+relation[i].numberB);
					if (isExclusive(relation[i].numberB, b)) return true;
				}
				if (relation[i].numberA == b) {
					if (debug) System.out.println("Exclusion find "+b+" << "+relation[i].numberB);
					if (isExclusive(a, relation[i].numberB)) return true;
				}
			}
		}
		return false;
	}

	/* Check the existence of destination under a*/

	boolean isRightOrder(int a, int b) {
		// Looks for a chain of active containments from a up to b, extending upward from a or
		// downward from b; each step narrows the size gap between the two ends, so the recursion
		// terminates.
		for (int i=0; i<relation.length; i++) {
			if (relation[i] == null) continue;
			int m = reOrder(relation[i]);
			if (m > 0) {
				if (relation[i].numberA == a) {
					if (debug) System.out.println("Inclusion find "+a+" << "+relation[i].numberB);
					if (relation[i].numberB == b) return true;
					if (isRightOrder(relation[i].numberB, b)) return true;
				}

				if (relation[i].numberB == b) {
					if (debug) System.out.println("Inclusion find "+b+" >> "+relation[i].numberA);
					if (relation[i].numberA == a) return true;
					if (isRightOrder(a, relation[i].numberA)) return true;
				}
			}
		}

		return false;
	}

	/* Print contraints */

	public String toString() {
		// Lists every size record, then every relation, one per line, after a leading blank line.
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		int l = sizes.size(); 
		for (int k=0; k<l; k++) {
			sb.append(sizes.get(k).toString()+"\n");
		}
		l = relations.size(); 
		for (int k=0; k<l; k++) {
			sb.append(relations.get(k).toString()+"\n");
		}
		return sb.toString();
	}

	public static void print(Collection a) {
		Iterator it = a.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj != null) System.out.println(obj);
		}
	}

	public static void print(Object[] obj) {
		for (int i=0; i<obj.length; i++) {
			if (obj[i] != null) System.out.println(obj[i]);
		}
	}

	/**
	 * Field loc is never set by this class.
	 */
	public static class Size implements Comparable, Serializable {
		public int number;		// which size class
		public int size;		// the size of this class
		public int mutation;	// number of mutation in this class
		public int[] loc; 		// nodes in that class.
		public Size(int k, int size, int mutation) {
			this.number = k;
			this.size = size;
			this.mutation = mutation;
		}
		public String toString() {
			String text = "No="+number+" B.size="+size+" Mut.#="+mutation;
			return text;
		}
		/**
		 * Any Relation ranks after a Size, so mixed lists sort sizes first; sizes compare by size,
		 * then by class number.
		 */
		public int compareTo(Object obj) {
			if (obj instanceof Relation) return -1;
			Size cc = (Size)obj;
			if (size !=  cc.size)
				return size < cc.size ? -1 : 1;
			else if (number != cc.number)
				return number < cc.number ? -1 : 1;
			else return 0;
		}
	} 
	

	public static class Relation implements Comparable, Serializable {
		public int numberA;
		public int numberB;
		public int shareSize;
		public Relation(int a, int b, int c) {
			// Stores the smaller class number in numberA; reOrder and exchange may later swap
			// them.
			if (a<b) {
				numberA = a;
				numberB = b;
			}
			else {
				numberB = a;
				numberA = b;
			}
			shareSize = c;
		}
		public void exchange() {
			int temp = numberA;
			numberA = numberB;
			numberB = temp;
		}
		public String toString() {
			String text = "A="+numberA+" B="+numberB+" share="+shareSize;
			return text;
		}
		/**
		 * Any Size ranks before a Relation; relations compare by numberA, then by numberB.
		 */
		public int compareTo(Object obj) {
			if (obj instanceof Size) return 1;
			Relation cc = (Relation)obj;
			if (numberA !=  cc.numberA)
				return numberA < cc.numberA ? -1 : 1;
			else if (numberB != cc.numberB)
				return numberB < cc.numberB ? -1 : 1;
			else return 0;
		}
	} 


	/**
	 * Returns the sizes of classes of size 2 to 100000 in ascending order; an empty result comes
	 * back as a zero-length array rather than null.
	 */
	public int[] getNonSingletonSizeArray(Collection col) {
		Size[] a = getSizeBetween(2, 100000, col);
		if (a==null) return null;
		int[] b = new int[a.length];
		for (int i=0; i<a.length; i++)
			b[i] = a[i].size;
		return b;
	}

	/**
	 * Scratch list shared by getSizeBetween and getRelation, each of which clears it first, so
	 * only one such call may run on an instance at a time.
	 */
	ArrayList tmp = new ArrayList();

	public Size[] getSizeBetween(int min, int max, Collection col) {
		Iterator it = col.iterator();
		tmp.clear();
		while (it.hasNext()) {
			Object c = it.next();
			if (c instanceof Size) {		
				Size cc = (Size)c;
				if(cc.size>=min && cc.size<=max)
					tmp.add(c);
			}
		}
		// An empty result returns the shared static zero-length array rather than a new one.
		if (tmp.size() == 0) return emptySize;
		Collections.sort(tmp);
		return (Size[])tmp.toArray(new Size[tmp.size()]);
	}

	/**
	 * Removes size-1 classes and relations sharing exactly one element in place through the
	 * iterator, so the collection must support Iterator.remove.
	 */
	public static void removeSingleton(Collection col) {
		Iterator it = col.iterator();
		while (it.hasNext()) {
			Object c = it.next();
			if (c instanceof Size) {
				Size cc = (Size)c;
				if (cc.size == 1) it.remove();
			}
			else if (c instanceof Relation) {
				Relation r = (Relation)c;
				if (r.shareSize == 1) it.remove();
			}
		}
	}

	static Size[] emptySize = new Size[0];
	
	public Size[] getAllSize(Collection col) { return getSizeBetween(1, 100000, col); } 	
	public Size[] getSingletonSize(Collection col) { return getSizeBetween(1, 1, col); }
	public Size[] getNonSingletonSize(Collection col) { return getSizeBetween(2, 100000, col); }
 
 
	/**
	 * A negative type selects every relation, zero selects those sharing exactly one element, and
	 * a positive type selects those sharing more; a share of zero is picked only by a negative
	 * type. The result is sorted by numberA, then by numberB.
	 */
	public Relation[] getRelation(int type, Collection col) {
		Iterator it = col.iterator();
		tmp.clear();
		while (it.hasNext()) {
			Object c = it.next();
			if (c instanceof Relation) {		
				Relation cc = (Relation)c;
				if (type < 0) tmp.add(c);			
				if (type == 0 && cc.shareSize ==1) tmp.add(c);			
				if (type > 0 && cc.shareSize >1) tmp.add(c);			
			}
		}

		if (tmp.size() == 0) return emptyRelation;

		Collections.sort(tmp);
		return (Relation[])tmp.toArray(new Relation[tmp.size()]);
	}

	static Relation[] emptyRelation = new Relation[0];
	
	public Relation[] getSingletonRelation(Collection col) { return getRelation(0, col); }
	public Relation[] getNonSingletonRelation(Collection col) { return getRelation(1, col); }
	public Relation[] getAllRelation(Collection col) { return getRelation(-1,col); }
}
