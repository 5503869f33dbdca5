package com.zalrotra.bluebean.entity.im;

import java.io.Serializable;
import java.util.List;

/**
 * Three id lists naming the people picked for a conversation or a circle: employee ids, circle
 * member ids and contact ids. The lists are kept as passed.
 */
public class TriIds implements Serializable {
    private List<String> empIds;
    private List<String> cirMemIds;
    private List<String> cIds;

    public TriIds() {
    }

    public TriIds(List<String> empIds, List<String> cirMemIds, List<String> cIds) {
        this.empIds = empIds;
        this.cirMemIds = cirMemIds;
        this.cIds = cIds;
    }

    public List<String> getEmpIds() {
        return empIds;
    }

    public void setEmpIds(List<String> empIds) {
        this.empIds = empIds;
    }

    public List<String> getCirMemIds() {
        return cirMemIds;
    }

    public void setCirMemIds(List<String> cirMemIds) {
        this.cirMemIds = cirMemIds;
    }

    public List<String> getcIds() {
        return cIds;
    }

    public void setcIds(List<String> cIds) {
        this.cIds = cIds;
    }

    @Override
    public String toString() {
        return "TriIds{" +
                "empIds=" + empIds +
                ", cirMemIds=" + cirMemIds +
                ", cIds=" + cIds +
                '}';
    }
}
