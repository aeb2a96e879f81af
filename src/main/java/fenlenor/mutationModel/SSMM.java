package fenlenor.mutationModel;

/**
* Stepwise mutation model
*
* see AbstractSMM for details of implementation.
*
* A mutation changes the repeat size by -1, 0 or +1.
* Thus mutation rates of -1,0,+1 are (1-p)/2, p, (1-p)/2 respectively,
* where p is the given parameter.
* 
*
*/

public class SSMM extends AbstractSMM {
    public SSMM() {
            }

    /**
     * u is forced to 0, so the ±u steps add nothing. The value given is therefore the probability
     * of no change.
     */
    public void setParameter(double inputU) throws IllegalArgumentException{
        if ((inputU < 0)||
            (inputU > 1))
            throw new IllegalArgumentException();
        u = 0;
        p = inputU;
        initialChangeForm();
    }


}
