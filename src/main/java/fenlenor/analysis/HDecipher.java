/*
 * Lists every haplotype of a sequence with ambiguous positions, meaning characters outside fix.
 * setOriginal records those positions and resets a binary counter. Each nextHaplotype call writes
 * one lower/upper-case pattern at those positions, so m positions give 2^m strings before null.
 * The example's R, Y, s and S give 16.
 */
package fenlenor.analysis;

public class HDecipher {
static final String fix="agctAGCTnN-";
  int location[];
  int binary[];
  char original[];
  int total=0;

  public void setOriginal(String seq){
    int num=0;
    original=new char[seq.length()];
    for(int k=0;k<seq.length();k++){
      original[k]=seq.charAt(k);
      if(fix.indexOf(original[k])<0)num++;
    }
    binary=new int[num];
    location=new int[num];
    num=0;
    for(int k=0;k<seq.length();k++)
      if(fix.indexOf(original[k])<0){
        location[num]=k;num++;}
    // Resets the counter so the first nextHaplotype returns the all-lowercase pattern.
    for(int i=0;i<binary.length;i++) binary[i]=0;
    total=0;
  }
  public String nextHaplotype(){
    if(binary==null)return null;
    // The first call uses the counter as it stands; later calls advance it first and return null
    // once it wraps. With no ambiguous positions, the sequence is returned once.
    if(total<=0||nextSequence(binary))
      for(int k=0;k<binary.length;k++){
        String aa=String.valueOf(original[location[k]]);
        if(binary[k]==0)original[location[k]]=aa.toLowerCase().charAt(0);
        else original[location[k]]=aa.toUpperCase().charAt(0);
      }
    else return null;
    total++;
    return new String(original);
  }
  /**
   * Counts in binary from the last index, so m positions give 2^m haplotypes.
   */
  boolean nextSequence(int binary[]){
    // Adds one starting from the last index: 0,1,1 becomes 1,0,0, and 1,1,1 becomes 0,0,0 and
    // returns false.
    int pos=binary.length-1;
    if(pos<0) return false;
    while (binary[pos] == 1) {
      binary[pos] = 0;
      if(--pos<0) return false;
    }
    binary[pos] = 1;
    return true;
  }
  public static void main(String[] args) {
    HDecipher dc=new HDecipher();
    String seq;
    seq="gttaRYttsggggS";
    dc.setOriginal(seq);
    int num=0;
    while((seq=dc.nextHaplotype())!=null) System.out.println(num++ +" "+seq);
  }
}
