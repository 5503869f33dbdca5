/*
 * Immutable holder for one int, set once by the constructor.
 */
package com.zalrotra.bluebean.event;

public class FunctionHolder {
    private int function;
    public FunctionHolder(int fun){
        this.function=fun;
    }
    public int getFunction() {
        return function;
    }
}
