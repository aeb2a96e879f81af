package fenlenor.mutationModel;

/**
* ReferredMutationModel
* A mutation model taken from a publication.
*
* A ReferredMutationModel will have to contain these attributes:
*	Unique Name
*	Year of Publication
*	Short Reference
*	Full Reference
*
*/


public interface ReferredMutationModel{
	public String getName();
	public int getYear();
	public String getShortReference();
	public String getFullReference();
}
