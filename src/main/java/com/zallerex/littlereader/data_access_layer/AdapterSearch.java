/*
 * Grid adapter for search results. loadItems replaces the entities and the query. getView inflates
 * the item layout given at construction and highlights the query in each result's name. For
 * presets it also loads the image file from the media library, or shows a placeholder when there
 * is none. Row height comes from the base class getItemHeight, where -1 means unset, and the same
 * value sizes the decoded images.
 */
package com.zallerex.littlereader.data_access_layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.zallerex.littlereader.data_access_layer.content.ContentManager;
import com.zallerex.littlereader.entities.IEntity;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.help_classes.ImageHelper;
import com.zallerex.littlereader.ui.custom.TextViewSearchResult;
import com.zallerex.littlereaderandroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdapterSearch extends AdapterGrid {

    /**
     * список сущностей для дисплея
     */
    private List<IEntity> _items;
    /**
     * запрос
     */
    private String _searchQuery;
    /**
     * Fallback decode size when the item height is unset.
     */
    private static final int ImageWidth = 200;
    private static final int ImageHeight = 200;
    /**
     * Layout resource for each cell. It must contain txtField as a TextViewSearchResult and
     * imgField as an ImageView, or the cell is returned unfilled.
     */
    private int _itemViewId;
    private Context _context;

    private LayoutInflater _layoutInflater;

    public AdapterSearch(Context context, final int itemViewId) {

        super();

        _itemViewId = itemViewId;
        _context = context;
        _items = new ArrayList<IEntity>();

        _layoutInflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public void loadItems(List<IEntity> items, String searchQuery) {
        _items = items;
        _searchQuery = searchQuery;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return _items.size();
    }


    @Override
    public IEntity getItem(int position) {

        return position < _items.size() ? _items.get(position) : null;
    }


    @Override
    public long getItemId(int position) {

        final IEntity item = getItem(position);

        return item == null ? -1 : item.getId();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new view is inflated on each call; convertView is not reused.
        final View view = _layoutInflater.inflate(_itemViewId, parent, false);

        // -1 means the item height is not set
        if (getItemHeight() != -1)
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getItemHeight()));

        final View textField = view.findViewById(R.id.txtField);
        final View imageField = view.findViewById(R.id.imgField);

        if (textField != null && textField instanceof TextViewSearchResult && imageField != null && imageField instanceof ImageView) {
            TextViewSearchResult text = (TextViewSearchResult)textField;
            ImageView image = (ImageView)imageField;
            //заполняем текстовое поле
            final IEntity item = getItem(position);
            if (item != null) {
                text.prepareWithText(item.getName(), _searchQuery);

                // Non-preset results keep whatever image the layout defines.
                if (item.getBaseType() == Common.EType.PRESET) { //картинка для занятия

                    final Bitmap bitmap = getImagePreset((((Preset)item).getImage()));
                    if (bitmap != null) {
                        image.setImageBitmap(bitmap);
                    } else {
                        // The placeholder is set as the background, not as the image bitmap.
                        image.setBackgroundResource(R.drawable.preset_place_holder);
                    }
                }
            }
        }
        return view;
    }

    private Bitmap getImagePreset(String imageFileName) {

        Bitmap bitmap = null;

        if (imageFileName != null && !imageFileName.isEmpty()) {

            // The file name is resolved against the media library path; a missing file leaves the
            // bitmap null.
            final File file = new File(ContentManager.getMediaLibraryPath(), imageFileName);

            if (file.exists()) {

                // Both size arguments get the same value: the item height when set, else 200.
                // Example: a height of 150 decodes at 150 by 150, and -1 decodes at 200 by 200.
                bitmap = ImageHelper.decodeBitmapFromFile(file.getAbsolutePath(), getItemHeight() == -1 ? AdapterSearch.ImageHeight : getItemHeight(), getItemHeight() != -1 ? getItemHeight() : AdapterSearch.ImageHeight);
            }
        }

        return bitmap;
    }
}
