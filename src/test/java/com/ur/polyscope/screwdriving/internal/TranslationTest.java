/*
 * Checks the English text resource. Every TextResource method annotated with Key must have an
 * entry, and every HandlerType and IOFilter constant must map to real text. Formatted messages
 * must have their arguments filled in.
 */
package com.ur.polyscope.screwdriving.internal;

import com.ur.lang.resources.Key;
import com.ur.polyscope.screwdriving.handlers.HandlerType;
import com.ur.polyscope.screwdriving.internal.impl.TextResourceImpl;
import com.ur.polyscope.screwdriving.model.IOFilter;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Method;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TranslationTest {

    private final TextResourceImpl text = new TextResourceImpl(Locale.ENGLISH);

    @Test
    void everyKeyAndEnumConstantHasATranslation() {
        // getMethods also returns inherited public methods. The Key annotation is visible here
        // only because it has runtime retention; without that, getAnnotation would give null and
        // the loop would check nothing.
        for (Method method : TextResource.class.getMethods()) {
            Key key = method.getAnnotation(Key.class);
            if (key != null) {
                assertTrue(text.contains(key.value()), key.value());
            }
        }
        for (HandlerType type : HandlerType.values()) {
            // Text that starts with "!" is what this test treats as a constant without a
            // translation.
            assertTrue(!text.handlerType(type).startsWith("!"), type.name());
        }
        for (IOFilter filter : IOFilter.values()) {
            assertTrue(!text.ioFilter(filter).startsWith("!"), filter.name());
        }
    }

    @Test
    void placeholdersAreReplaced() {
        assertEquals("OK", text.handlerType(HandlerType.HANDLER_UNTIL_OK));
        // The value and the unit are placed into the message in order, giving "less than 300 s".
        assertEquals("Value must be less than 300 s", text.valueMustBeLessThan("300", "s"));
        assertEquals("Program selection 3", text.programSelection(3));
        assertNotNull(ImageResource.warning());
    }
}
