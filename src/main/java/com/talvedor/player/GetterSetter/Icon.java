/*
 * Maps an XMLTV icon element to its src attribute only.
 */
package com.talvedor.player.GetterSetter;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "icon", strict = false)
class Icon {
    @Attribute(name = "src")
    public String src;
}
