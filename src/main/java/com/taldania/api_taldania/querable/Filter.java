/*
 * One filter: either a leaf column comparison, or a nested OR or AND group of filters.
 */
package com.taldania.api_taldania.querable;

import java.util.List;

public class Filter {
    public String field;
    public String operator;
    public Object value;

    public String tableAlias;
    public List<Filter> orGroup;
    public List<Filter> andGroup;

}
