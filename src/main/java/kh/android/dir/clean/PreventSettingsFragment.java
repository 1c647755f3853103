// The prevent settings page: one switch row (layout setting_prevent) whose state Prefs.isPreventEnable reads.
package kh.android.dir.clean;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.taotao.cleaner.R;

import kh.android.dir.binding.SwitchRowBinding;
import kh.android.dir.dialog.NameProvider;
import kh.android.dir.theme.ThemeColors;
import kh.android.dir.util.Prefs;

public class PreventSettingsFragment extends Fragment implements NameProvider {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The switch_prevent row layout is bound with ThemeColors as its model.
        SwitchRowBinding binding = DataBindingUtil.inflate(inflater, R.layout.setting_prevent, container, false);
        binding.setModel(ThemeColors.getInstance());
        // The saved state is set before the listener is attached, so this first setChecked does
        // not write it back.
        binding.switchView.setChecked(Prefs.isPreventEnable());
        binding.switchView.setOnCheckedChangeListener((view, checked) -> Prefs.setPreventEnable(checked));
        // A tap anywhere on the row toggles the switch, which fires the listener above and saves
        // the new state.
        binding.layoutMain.setOnClickListener(view -> binding.switchView.toggle());
        return binding.getRoot();
    }

    @Override
    public String getTitle(Context context) {
        // The page title it gives through NameProvider.
        return context.getString(R.string.settings_prevent);
    }
}
