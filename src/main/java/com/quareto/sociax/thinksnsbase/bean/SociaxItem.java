package com.quareto.sociax.thinksnsbase.bean;

import java.io.Serializable;

/**
 * Base of every list model: lists of these are kept in ListData and cached by serialization.
 */
public abstract class SociaxItem implements Comparable<SociaxItem>, Serializable {

    public SociaxItem() {
    }

    @Override
    public int compareTo(SociaxItem another) {
        return 0;
    }

    public boolean checkValid() {
        return false;
    }

    public String getUserface() {
        return null;
    }
}
