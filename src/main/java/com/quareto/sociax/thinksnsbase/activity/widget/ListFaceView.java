/*
 * Grid of emoji faces that inserts tags into an EditText, plus a static renderer that turns known
 * tags in any Spannable into images. FACE_NAMES and FACE_IMAGES are parallel arrays: the tag
 * [name] at index i is drawn with the drawable at the same index. initSmileView must be called
 * with the target field before the grid shows anything, because the adapter and the click handler
 * are set there.
 */
package com.quareto.sociax.thinksnsbase.activity.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.quareto.sociax.thinksnsbase.R;
import com.quareto.sociax.thinksnsbase.utils.UnitSociax;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情面板：点一个表情，在输入框光标处插入 "[名字]"，显示成表情图
 */
public class ListFaceView extends GridView {

    /** 表情的名字和图 */
    private static final String[] FACE_NAMES = {"weixiao", "daxiao", "ku", "haixiu", "shengqi", "aixin", "zan", "meigui"};
    /**
     * Must keep the same length and order as FACE_NAMES, since both arrays are indexed by the same
     * position.
     */
    private static final int[] FACE_IMAGES = {R.drawable.face_weixiao, R.drawable.face_daxiao, R.drawable.face_ku,
            R.drawable.face_haixiu, R.drawable.face_shengqi, R.drawable.face_aixin, R.drawable.face_zan, R.drawable.face_meigui};
    /**
     * Matches a bracketed run of word characters such as [zan]; group 1 is the name that is looked
     * up.
     */
    private static final Pattern FACE_TAG = Pattern.compile("\\[(\\w+)\\]");

    /** 点了一个表情 */
    public interface FaceAdapter {
        void doAction(int type, String resId);
    }

    public ListFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One column per face, so all the faces sit in a single row.
        setNumColumns(FACE_NAMES.length);
    }

    /** 表情插入到这个输入框 */
    public void initSmileView(final EditText editText) {
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return FACE_NAMES.length;
            }

            @Override
            public Object getItem(int position) {
                return FACE_NAMES[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                image.setImageResource(FACE_IMAGES[position]);
                // Each cell is 36 dip square, with a sixth of that, 6 dip, as padding on each
                // side.
                int size = UnitSociax.dip2px(getContext(), 36);
                image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                image.setPadding(size / 6, size / 6, size / 6, size / 6);
                return image;
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getSelectionStart returns -1 when the field has no cursor, so the tag then goes
                // at the start. A selection is not replaced; the tag goes in before it.
                int start = Math.max(editText.getSelectionStart(), 0);
                editText.getText().insert(start, "[" + FACE_NAMES[position] + "]");
                // Rescans the whole text, so every known tag in the field, not only the new one,
                // is drawn as an image.
                showFaces(getContext(), editText.getText());
            }
        });
    }

    /** 把文字里认识的 "[名字]" 换成表情图 */
    public static void showFaces(Context context, Spannable text) {
        // Faces are drawn 20 dip square inline with the text.
        int size = UnitSociax.dip2px(context, 20);
        Matcher matcher = FACE_TAG.matcher(text);
        while (matcher.find()) {
            for (int i = 0; i < FACE_NAMES.length; i++) {
                // Unknown names such as [abc] get no span and stay as plain text.
                if (FACE_NAMES[i].equals(matcher.group(1))) {
                    Drawable face = context.getResources().getDrawable(FACE_IMAGES[i]);
                    face.setBounds(0, 0, size, size);
                    text.setSpan(new ImageSpan(face), matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }
}
