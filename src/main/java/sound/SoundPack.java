package sound;

import app.strings.MenuItemInfo;

import java.util.List;

/** The table of sounds.pak: where the sound data starts, and one entry per sound in pack order. */
public final class SoundPack {
    public final long dataOffset;
    public final List<MenuItemInfo> noises;

    public SoundPack(long dataOffset, List<MenuItemInfo> noises) {
        this.dataOffset = dataOffset;
        this.noises = noises;
    }
}
