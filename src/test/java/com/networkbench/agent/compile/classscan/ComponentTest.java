/*
 * Pins Component's text form: its name, the type other, then each child's own text in order,
 * followed by a trailing space.
 */
package com.networkbench.agent.compile.classscan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ComponentTest {

    @Test
    public void toStringListsNameTypeAndChildren() {
        Component component = new Component("scanner");
        component.addChild(new ComponentElement("a.B"));
        component.addChild(new ComponentElement("c.D"));
        assertEquals("component : {name: scanner, type: other, element : {name: a.B}, element : {name: c.D}} ",
                component.toString());
    }
}
