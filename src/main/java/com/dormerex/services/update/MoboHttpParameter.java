/*
 * An immutable name-value pair whose equality, hash and ordering all use both fields. Both fields
 * must be non-null, since hashCode, equals and compareTo call methods on them directly.
 */
package com.dormerex.services.update;

import java.io.Serializable;

/***
 * 
 * @ClassName: MoboHttpParameter
 * @Description: define a name-value pair.
 * 
 ***/
public class MoboHttpParameter implements Serializable, Comparable<MoboHttpParameter> {

    private static final long serialVersionUID = -8708108746980739212L;

    String name;
    String value;

    public MoboHttpParameter( String name, String value ) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier mix, so equal pairs always hash alike, as equals requires.
        int result = name.hashCode();
        result = 31 * result + value.hashCode();
        return result;
    }

    @Override
    public boolean equals( Object obj ) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (obj instanceof MoboHttpParameter) {
            MoboHttpParameter that = (MoboHttpParameter) obj;
            return name.equals( that.name ) && value.equals( that.value );
        }
        return false;
    }

    @Override
    public int compareTo( MoboHttpParameter o ) {
        // A null argument gives 1, so this instance counts as greater than null.
        if (o == null) {
            return 1;
        }

        // Orders by name first, then by value. For example, ("a","2") sorts before ("b","1"), and
        // ("a","1") sorts before ("a","2").
        int compare = name.compareTo( o.name );

        if (compare == 0) {
            compare = value.compareTo( o.value );
        }

        return compare;
    }
}
