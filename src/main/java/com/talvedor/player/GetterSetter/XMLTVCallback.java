/*
 * Root of a parsed XMLTV document: Simple XML fills the inline channel and programme lists, and
 * getChannelsAsEpgItems turns the channels into EpgChannelItem entries.
 */
package com.talvedor.player.GetterSetter;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "tv", strict = false)
public class XMLTVCallback {

    @ElementList(inline = true, required = false)
    public List<Channel> channels;

    @ElementList(inline = true, required = false)
    public List<XMLTVProgrammePojo> programmes;

    @Override
    public String toString() {
        return "ClassPojo [channels= " + channels + ", programmes= " + programmes + "]";
    }

    // --- МЕТОД-ПОМОЩНИК (Helper) ---
    /**
     * Конвертирует List<Channel> в List<EpgChannelItem>.
     */
    public List<EpgChannelItem> getChannelsAsEpgItems() {
        List<EpgChannelItem> itemList = new ArrayList<>();
        // With required=false the list stays null when the document has no channel elements.
        if (this.channels == null) {
            return itemList; // Возвращаем пустой список, если каналов нет
        }

        for (Channel ch : this.channels) {
            // Мы берем только те, у которых есть 'id'
            if (ch.id != null && !ch.id.isEmpty()) {
                // Channels with a null or empty id are dropped; a channel with no display name
                // still passes, with an empty string as its name.
                itemList.add(new EpgChannelItem(ch.id, ch.getDisplayName()));
            }
        }
        return itemList;
    }
}
