// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.swing;

import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

/**
 * The constants of an enum, with a leading null entry or without some constants.
 */
public class EnumComboBoxModel<E extends Enum<E>> extends DefaultComboBoxModel<E> {

    public EnumComboBoxModel(Class<E> type, boolean withNullEntry) {
        if (withNullEntry) {
            addElement(null);
        }
        Arrays.stream(type.getEnumConstants()).forEach(this::addElement);
    }

    @SafeVarargs
    public EnumComboBoxModel(Class<E> type, E... excluded) {
        List<E> left = Arrays.asList(excluded);
        Arrays.stream(type.getEnumConstants()).filter(e -> !left.contains(e)).forEach(this::addElement);
    }
}
