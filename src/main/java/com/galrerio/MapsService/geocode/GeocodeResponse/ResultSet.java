package com.galrerio.MapsService.geocode.GeocodeResponse;

import java.util.ArrayList;
import java.util.List;

public class ResultSet {

    private List result;

    private ErrorMessage error;

    /**
     * The list starts empty, so getResult is never null unless setResult is given null.
     */
    public ResultSet() {
        super();
        result = new ArrayList();
    }

    /**
     * @return Returns the result.
     */
    public List getResult() {
        return result;
    }

    /**
     * @param result The result to set.
     */
    public void setResult(List result) {
        this.result = result;
    }

    public void addResult(ResultType resultType) {
        // Adds to whatever list is current, including one passed in through setResult.
        result.add(resultType);
    }

    /**
     * @return Returns the error.
     */

    public ErrorMessage getError() {
        return error;
    }

    /**
     * @param error The error to set.
     */

    public void setError(ErrorMessage error) {
        this.error = error;
    }

}
