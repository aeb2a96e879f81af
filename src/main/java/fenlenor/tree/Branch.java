/*
 * Declares the values a genealogy branch carries: length, weight, mutation count, size, name and
 * an attached object.
 */
package fenlenor.tree;

public interface Branch {
	
	public void clear();

	/**
	 * Coalescence sets this to the parent's time minus the child's time.
	 */
	public void setLength(double length);

	public double getLength();
		
	public void setWeight(double weight);

	public double getWeight();
	
	public void setMutation(int mutation);
		
	public int getMutation();
	
	public void setSize(int size);
	
	public int getSize();
	
	public void setUserObject(Object userObject);

	public Object getUserObject();
	
	public void setName(String name); 
	
	public String getName();
}
