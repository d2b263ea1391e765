/*
 * Hosts one support fragment chosen by its caller: the factory stores the fragment's class name in
 * the intent, and onCreate creates that class by name and adds it. The fragment reads its own
 * parameters from the activity's intent, not from an arguments bundle.
 */
package net.gardelio.yulewa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.gardelio.yulewa.R;
import net.gardelio.yulewa.base.BaseActivity;

import org.xutils.view.annotation.ContentView;

/**
 * Fragment容器：显示Intent指定的Fragment，Fragment自己从getActivity().getIntent()读取参数
 */
@ContentView(R.layout.activity_frag)
public class FragActivity extends BaseActivity {
    private static final String FRAGMENT = "fragment";

    /**
     * Only the class name is stored, so the fragment must be creatable by Fragment.instantiate,
     * which needs a public no-argument constructor.
     */
    public static Intent getFragmentContainerActivityIntent(Context ctx, Class<? extends Fragment> fragment) {
        return new Intent(ctx, FragActivity.class).putExtra(FRAGMENT, fragment.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On recreation the fragment manager brings back the earlier fragment itself, so one is
        // added only on first creation; adding again would stack a duplicate in the container.
        super.onCreate(savedInstanceState);
        // The container is R.id.fragment_webview, so WebViewFragment and WebViewCodeFragment can replace each other.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_webview, Fragment.instantiate(this, getIntent().getStringExtra(FRAGMENT)))
                    .commit();
    }
}
