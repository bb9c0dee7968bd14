/*
 * Shows a folder's children as a foldable tree list and handles taps on its rows. onCreate wraps
 * the child list from the intent in a bare root, then links and expands every node through
 * setParent before building the PersonnelAdapter that needs those links. A tapped folder folds or
 * unfolds, and any other row opens its URL.
 */
package secondary.menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fn.BarterActivity;
import com.yr.R;

import constant.Global;

import java.util.List;

import web.Browser.WebBrowserY;
import web.Browser.X5Browser;

public class personnelActivity extends BarterActivity implements AdapterView.OnItemClickListener {
    ListView code_list;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.finance);
        super.onCreate(savedInstanceState);
        TextView medi = (TextView) findViewById(R.id.medi);
        Intent intent=getIntent();
        String dd= intent.getStringExtra("medi");
        medi.setText(dd);
        Button left = (Button) findViewById(R.id.left);
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);
        code_list=((ListView)findViewById(R.id.code_list));
        code_list.setOnItemClickListener(this);
        // The root holds only the child list; its other fields stay null, and it is never shown.
        PersonnelBean di=new PersonnelBean((List<PersonnelBean>)intent.getSerializableExtra("data"));
        // The adapter leaves out nodes whose parent is null and reads levels and visibility
        // through these links, so this must run first; it also expands every node, so the whole
        // tree shows at start.
        setParent(di, null);

        PersonnelAdapter ta=new PersonnelAdapter(this, di);
        code_list.setAdapter(ta);

    }

    /**
     * Any view whose click is routed here closes the screen.
     */
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the visible row, the same index filterCommReportcl expects.
        PersonnelBean data = (PersonnelBean) parent.getItemAtPosition(position);
        // Each tap, folder or not, records a use of the node's id before acting.
        app.NetRequest(String.format(Global.mapUrl.get("saveAppRecord.do"), data.getId()), 0, null);
        // This branch uses isFolder from the data, while the adapter folds only nodes that have
        // children, so a folder with no children does nothing more.
        if(data.isFolder())
            ((PersonnelAdapter)parent.getAdapter()).filterCommReportcl(position);
        else {
            if ("1".equals(data.getScreenStatus())) {
                Intent jumpurl = new Intent(this, WebBrowserY.class);
                jumpurl.putExtra("medi", data.getText());
                jumpurl.putExtra("weburl", data.getUrl());
                jumpurl.putExtra("NativeHead", data.getNativeHead());
                startActivity(jumpurl);
            } else {
                Intent jumpurl = new Intent(this, X5Browser.class);
                jumpurl.putExtra("medi", data.getText());
                jumpurl.putExtra("weburl", data.getUrl());
                jumpurl.putExtra("NativeHead", data.getNativeHead());
                startActivity(jumpurl);
            }
        }
    }
    
    /**
     * Recursive pre-order walk; a null child list ends the branch.
     */
    void setParent(PersonnelBean di,PersonnelBean parent){
        di.setParent(parent);
        di.setExpanded(true);
        List<PersonnelBean> x=di.getChildren();
        if(x!=null)
            for(int i=0;i<x.size();i++){
                setParent(x.get(i),di);
            }
    }


}
