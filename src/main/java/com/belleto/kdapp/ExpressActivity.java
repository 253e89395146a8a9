/*
 * Lists every Express record stored through LitePal as tappable labels and returns the tapped one
 * to the calling activity. onCreate copies each record's eid and express into two arrays with
 * matching indexes, then adds one CheckBox per record, tagged with that index. OnChkClickEvent
 * reads the tag back, puts both values on the result Intent, and finishes.
 */
package com.belleto.kdapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;

import com.belleto.Bean.Express;
import com.belleto.Utils.WordWrapView;

import java.util.List;

import org.litepal.crud.DataSupport;

public class ExpressActivity extends Activity {

    String[] ids;
    String[] values;
    private WordWrapView wordWrapView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        wordWrapView = (WordWrapView)findViewById(R.id.view_wordwrap);
        //取全部数据
        List<Express> expresslist = DataSupport.findAll(Express.class);
        // With no stored records the arrays are empty and no labels are added.
        int listSize = expresslist.size();
        ids = new String[listSize];
        values = new String[listSize];
        for(int j=0;j<listSize;j++){
            ids[j]= expresslist.get(j).getEid();
            values[j]= expresslist.get(j).getExpress();
        }
        for (int i =0;i<listSize;i++) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(values[i]);
            // The index is stored as a boxed Integer, and the click handler casts it back to look
            // up both arrays.
            checkBox.setTag(i);
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            checkBox.setTextColor(Color.BLACK);
            checkBox.setBackgroundResource(R.drawable.nocheck);
            // Removes the check mark, so each box shows only its text on the nocheck background.
            checkBox.setButtonDrawable(null);//去掉CheckBox本身图片
            checkBox.setOnClickListener(new OnChkClickEvent());
            wordWrapView.addView(checkBox);
        }
    }
    private class OnChkClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("ename",""+values[(Integer) v.getTag()]);
            intent.putExtra("eid",""+ids[(Integer) v.getTag()]);
            // Returns RESULT_OK with extras "ename" and "eid", then closes at once.
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
