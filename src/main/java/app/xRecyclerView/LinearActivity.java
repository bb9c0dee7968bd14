/*
 * An activity that only runs its base class's creation step and sets no layout of its own.
 */
package app.xRecyclerView;

import android.os.Bundle;

import com.fn.BarterActivity;

public class LinearActivity extends BarterActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
