package com.talvedor.player.GetterSetter;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "programme", strict = false)
public class XMLTVProgrammePojo {

    @Element(name = "title", required = false)
    public String title = ""; // "title" is inner text

    @Element(name = "desc", required = false)
    public String desc = ""; // "desc" is inner text

    @Attribute(name = "start")
    public String start = ""; // "start" is an attribute

    @Attribute(name = "stop")
    public String stop = ""; // "stop" is an attribute

    @Attribute(name = "channel")
    public String channel = ""; // "channel" is an attribute
}
