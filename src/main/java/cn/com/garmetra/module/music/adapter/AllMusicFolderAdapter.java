/*
 * Specializes the folder adapter for music items, labelling the all-albums folder with the "all
 * music" string resource.
 */
package cn.com.garmetra.module.music.adapter;

import android.content.Context;

import cn.com.garmetra.module.music.R;

import com.sn.lib.utils.bean.MusicItem;

public class AllMusicFolderAdapter extends AlbumFolderAdapter<MusicItem> {

    public AllMusicFolderAdapter(Context context) {
        super(context);
    }

    @Override
    public String getAllAlbumName() {
        return context.getResources().getString(R.string.music_folder_all_music);
    }
}
