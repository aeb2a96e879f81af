/*
 * Holds the mutable data of one branch (length, weight, mutation count, size, name and an attached
 * object) through plain getters and setters that do no checks.
 */
package fenlenor.tree;

import java.io.Serializable;

/**
 * The branch above a node. The weight starts at 1 and scales the mutation rate on the branch.
 */
public class DefaultBranch implements Branch, Serializable {
	private double length;
	private double weight = 1.0;
	private int mutation;
	private int size;
	private Object userObject;
	private String name;

	public DefaultBranch() {
	}

	/**
	 * Restores every field to its value in a new instance, so weight returns to 1 while the rest
	 * go to zero or null.
	 */
	public void clear() {
		length = 0;
		weight = 1.0;
		mutation = 0;
		size = 0;
		userObject = null;
		name = null;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public double getLength() {
		return length;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getWeight() {
		return weight;
	}

	public void setMutation(int mutation) {
		this.mutation = mutation;
	}

	public int getMutation() {
		return mutation;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}

	public Object getUserObject() {
		return userObject;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
