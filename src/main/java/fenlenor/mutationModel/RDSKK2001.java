package fenlenor.mutationModel;

/**
* Renwick et al.'s 2001 stepwise mutation model
* Reference:
* Renwick, A., L. Davison, H. Spratt, J. P. King, M. Kimmel. 2001. 
* DNA dinucleotide evolution in humans: fitting theory to facts. Genetics 159:737-747.
*
* see AbstractSMM; ReferredMutationModel for details of implementation.
*
* This mutation model has a step size of u=7, and p of 1.5%.
* Thus mutation rates of -7,-1,+1,+7 are 3/400, 197/400, 197/400, 3/400, respectively.
* 
*
*/

public class RDSKK2001 extends AbstractSMM implements ReferredMutationModel{
    protected String fullReference = "Renwick, A., L. Davison, H. Spratt, J. P. King, M. Kimmel. 2001. DNA dinucleotide evolution in humans: fitting theory to facts. Genetics 159:737-747.";
    protected String shortReference = "Renwick, A., et al. 2001. Genetics 159:737-747.";
    
    public RDSKK2001() {
	// With p = 0.015, p/2 = 0.0075 = 3/400 for each of -7 and +7, and (1-p)/2 = 0.4925 = 197/400
	// for each of -1 and +1.
	setParameters(7,0.015);
    }

    /**
     * Private, so the parameters stay fixed at u = 7 and p = 0.015 after construction.
     */
    private void setParameters(int inputU,double inputP) throws IllegalArgumentException{
        if ((inputU < 0)||
            (inputP < 0)||
            (inputP > 1))
            throw new IllegalArgumentException();
        u = inputU;
        p = inputP;
        initialChangeForm();
    }
    


    public String getFullReference()
    {
	return fullReference;
    }
    public String getName()
    {
	return "RDSKK2001";
    }
    
    public String getShortReference()
    {
	return shortReference;
    }
    
    public int getYear()
    {
	return 2001;
    }
    
}
