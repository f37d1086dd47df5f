/*
 * Maps one XMLTV channel element, its id attribute plus any display-name and icon children, and
 * offers helpers that return the first of the repeated ones.
 */
package com.talvedor.player.GetterSetter;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "channel", strict = false)
class Channel {
    @Attribute(name = "id")
    public String id;

    @ElementList(entry = "display-name", inline = true, required = false)
    public List<String> displayNames;

    @ElementList(entry = "icon", inline = true, required = false)
    public List<Icon> icons;

    /**
     * Помощник, чтобы получить ПЕРВОЕ отображаемое имя, а не все.
     */
    public String getDisplayName() {
        // A missing name gives an empty string rather than null, unlike getIcon, which returns
        // null when no icon was parsed.
        return (displayNames != null && !displayNames.isEmpty()) ? displayNames.get(0) : "";
    }

    /**
     * Помощник для получения первого значка.
     */
    public Icon getIcon() {
        return (icons != null && !icons.isEmpty()) ? icons.get(0) : null;
    }
}
