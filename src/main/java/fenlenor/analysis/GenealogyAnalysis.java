/*
 * Base for analyses run on a Genealogy. A tree arrives either as the source of a ResultEvent or
 * through setGenealogy, is stored in tree, and analyze runs at once. Subclasses implement analyze
 * and can report results to listeners registered on propertySupport.
 */
package fenlenor.analysis;

import fenlenor.parameter.ResultEvent;
import fenlenor.parameter.ResultListener;
import fenlenor.tree.Genealogy;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Performer of the Genealogy Analysis.
 */
public abstract class GenealogyAnalysis implements ResultListener, Serializable {
  protected Genealogy tree;
  protected PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);
/**
 * @param e fenlenor.parameter.ResultEvent
 */
public void resultArrived(ResultEvent e) {
  // A source that is not a Genealogy throws ClassCastException before analyze runs.
  tree = (Genealogy) e.getSource();
  analyze();
}
public void setGenealogy(Genealogy tree) {
  this.tree = tree;
  analyze();
}
public void addPropertyChangeListener(PropertyChangeListener listener) {
  propertySupport.addPropertyChangeListener(listener);
}
public void removePropertyChangeListener(PropertyChangeListener listener) {
  propertySupport.removePropertyChangeListener(listener);
}
protected abstract	void    analyze();
}
