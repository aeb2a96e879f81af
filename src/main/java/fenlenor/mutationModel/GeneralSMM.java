package fenlenor.mutationModel;

/**
*General stepwise mutation model for microsatellite
*
*@see AbstractSMM
*
* A mutation changes the repeat size by -u or +u with probability p/2 each,
* and by -1 or +1 with probability (1-p)/2 each.
*
*/

public class GeneralSMM extends AbstractSMM {
    /**
     * Until setParameters is called, u = 0 and p = 0, so every mutation is -1 or +1 with equal
     * chance.
     */
    public GeneralSMM() {
    }

    /**
     * Requires u >= 0 and 0 <= p <= 1. The step table is rebuilt from the new values.
     */
    public void setParameters(int inputU,double inputP) throws IllegalArgumentException{
        if ((inputU < 0)||
            (inputP < 0)||
            (inputP > 1))
            throw new IllegalArgumentException();
        u = inputU;
        p = inputP;
        initialChangeForm();
    }


}
