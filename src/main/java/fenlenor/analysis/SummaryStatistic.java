/*
 * A named, parameterized statistic whose result() maps a summarizable object to a result.
 */
package fenlenor.analysis;

import fenlenor.parameter.ParameterListener;
import fenlenor.parameter.Parameterized;

import java.io.Serializable;

public interface SummaryStatistic extends  Parameterized, ParameterListener, Serializable, Comparable {
   String  name();
   Object result(Object summarizable);
}
