/*
 * Holds a string inside a java.util.Observable so that observers hear each setValue with the new
 * string. setAdd passes its WhatsUpProxy to observers without storing it.
 */
package com.zalrotra.bluebean.activity.field;

import com.zalrotra.bluebean.entity.WhatsUpProxy;

import java.util.Observable;

public class ObservableValue extends Observable {

    private String value = "";

    public ObservableValue(String id) {
            this.value = id;
    }

    public void setValue(String id){
        value = id;
        // Observable.notifyObservers does nothing unless setChanged was called first, so both
        // setters flag the change before notifying.
        setChanged();
        notifyObservers(id);

    }

    public void  setAdd(WhatsUpProxy what){
        setChanged();
        notifyObservers(what);
    }

    public String getValue(){
        return value;
    }

}
