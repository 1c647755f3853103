/*
 * Resolves data-binding objects for this app's layouts. getDataBinder turns a layout resource id
 * into a small internal code through layoutIds, checks that the root view carries that layout's
 * "layout/<name>_0" tag, and builds the binding class for that code. getLayoutId goes the other
 * way, from a tag string to a resource id, through TagLookup. Both tables and the switch list the
 * same 18 layouts, so a new layout must be added to all three. Unlisted layouts yield null or 0,
 * and collectDependencies names one further mapper, the library's base-adapters
 * DataBinderMapperImpl.
 */
package kh.android.dir;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.taotao.cleaner.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kh.android.dir.binding.CardButtonsBinding;
import kh.android.dir.binding.CheckableItemBindingImpl;
import kh.android.dir.binding.CleanActionsBinding;
import kh.android.dir.binding.CleanConfirmBinding;
import kh.android.dir.binding.EntityHeaderBindingImpl;
import kh.android.dir.binding.HtmlInputFormBinding;
import kh.android.dir.binding.ListFragmentBinding;
import kh.android.dir.binding.LoadingItemBinding;
import kh.android.dir.binding.MainDrawerBindingImpl;
import kh.android.dir.binding.PagerTabsBinding;
import kh.android.dir.binding.ProgressBarBindingImpl;
import kh.android.dir.binding.PurchaseFragmentBindingImpl;
import kh.android.dir.binding.RepoDialogBindingImpl;
import kh.android.dir.binding.RevealFabFormBinding;
import kh.android.dir.binding.SwitchRowBindingImpl;
import kh.android.dir.binding.TextInputFormBinding;
import kh.android.dir.binding.TintedRelativeBinding;
import kh.android.dir.binding.TwoLineIconItemBindingImpl;

public class LayoutMapper extends DataBinderMapper
{
	/**
	 * Codes start at 1 because SparseIntArray.get returns 0 for a missing key, and getDataBinder
	 * treats 0 as "not one of these layouts"; any new code must be positive and distinct.
	 */
	private static final int LAYOUT_ACTIVITYADDSOURCE = 1;

	private static final int LAYOUT_ACTIVITYGPIAB = 2;
	private static final int LAYOUT_ACTIVITYIAB = 3;
	private static final int LAYOUT_ACTIVITYMAINMATERIAL = 4;
	private static final int LAYOUT_ACTIVITYMANAGESOURCE = 5;
	private static final int LAYOUT_ACTIVITYROOTREPLACETEST = 6;
	private static final int LAYOUT_COVERPRO =7;
	private static final int LAYOUT_FRAGMENTACTIVATEACCOUNT = 8;
	private static final int LAYOUT_FRAGMENTACTIVATEORDER = 9;
	private static final int LAYOUT_FRAGMENTFILECLEAN =10;
	private static final int LAYOUT_FRAGMENTMAIN = 11;
	private static final int LAYOUT_FRAGMENTMANAGESOURCE = 12;
	private static final int LAYOUT_FRAGMENTSYNC = 13;
	private static final int LAYOUT_LAYOUTPROFEATUREITEM = 14;
	private static final int LAYOUT_SETTINGPREVENT = 15;
	private static final int LAYOUT_SETTINGROOTREPLACE = 16;
	private static final int LAYOUT_SETTINGSENTITYHEADER = 17;
	/**
	 * The highest code, 18, equals the capacity given to layoutIds and TagLookup.tagIds; those
	 * capacities are only sizing hints, so going past them still works.
	 */
	private static final int LAYOUT_UPDATEITEM = 18;

	/**
	 * Keyed by R.layout resource id, valued by the codes above; the static block below fills it
	 * when the class loads, before any lookup can run.
	 */
	private static final SparseIntArray layoutIds = new SparseIntArray(18);

	static
	{
		layoutIds.put(R.layout.activity_add_source,LAYOUT_ACTIVITYADDSOURCE);
		layoutIds.put(R.layout.activity_gp_iab,LAYOUT_ACTIVITYGPIAB);
		layoutIds.put(R.layout.activity_iab,LAYOUT_ACTIVITYIAB);
		layoutIds.put(R.layout.activity_main_material,LAYOUT_ACTIVITYMAINMATERIAL);
		layoutIds.put(R.layout.activity_manage_source,LAYOUT_ACTIVITYMANAGESOURCE);
		layoutIds.put(R.layout.activity_root_replace_test,LAYOUT_ACTIVITYROOTREPLACETEST);
		layoutIds.put(R.layout.cover_pro,LAYOUT_COVERPRO);
		layoutIds.put(R.layout.fragment_activate_account,LAYOUT_FRAGMENTACTIVATEACCOUNT);
		layoutIds.put(R.layout.fragment_activate_order,LAYOUT_FRAGMENTACTIVATEORDER);
		layoutIds.put(R.layout.fragment_file_clean,LAYOUT_FRAGMENTFILECLEAN);
		layoutIds.put(R.layout.fragment_main,LAYOUT_FRAGMENTMAIN);
		layoutIds.put(R.layout.fragment_manage_source,LAYOUT_FRAGMENTMANAGESOURCE);
		layoutIds.put(R.layout.fragment_sync,LAYOUT_FRAGMENTSYNC);
		layoutIds.put(R.layout.layout_pro_feature_item,LAYOUT_LAYOUTPROFEATUREITEM);
		layoutIds.put(R.layout.setting_prevent,LAYOUT_SETTINGPREVENT);
		layoutIds.put(R.layout.setting_root_replace,LAYOUT_SETTINGROOTREPLACE);
		layoutIds.put(R.layout.settings_entity_header,LAYOUT_SETTINGSENTITYHEADER);
		layoutIds.put(R.layout.update_item,LAYOUT_UPDATEITEM);
	}

	/**
	 * Only the layout id and the view tag decide the result; the binding component is handed
	 * unchanged to the binding constructor.
	 */
	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId)
	{
		// For example, R.layout.fragment_main maps to 11 and selects the RevealFabFormBinding
		// case, while an id not listed maps to 0 and falls through to return null.
		int id = layoutIds.get(layoutId);
		if(id > 0)
		{
			// A null tag means the view does not carry a data-binding tag, so the method throws
			// instead of returning null.
			Object tag = view.getTag();
			if(tag == null)
			{
				throw new RuntimeException("view must have a tag");
			}
			// Every case follows one pattern: compare the tag with that layout's "_0" name, build
			// the binding from the component and view, or else throw IllegalArgumentException
			// naming the layout and the tag received. A view tagged for a different layout
			// therefore fails instead of being bound with the wrong class.
			switch(id)
			{
				case  LAYOUT_ACTIVITYADDSOURCE:
				{
					// This tag string must match the key used for the same layout in TagLookup,
					// since getLayoutId maps that string back to the resource id.
					if("layout/activity_add_source_0".equals(tag))
					{
						return new RepoDialogBindingImpl(bindingComponent,view);
					}
					throw new IllegalArgumentException("The tag for activity_add_source is invalid. Received: "+tag);
				}

				case  LAYOUT_ACTIVITYGPIAB:
				{
					if("layout/activity_gp_iab_0".equals(tag))
					{
						return new ProgressBarBindingImpl(bindingComponent,view);
					}
					throw new IllegalArgumentException("The tag for activity_gp_iab is invalid. Received: "+tag);
				}
				case  LAYOUT_ACTIVITYIAB:{
					if("layout/activity_iab_0".equals(tag)){
						return new PurchaseFragmentBindingImpl(bindingComponent,view);
					}
					throw new IllegalArgumentException("The tag for activity_iab is invalid. Received: "+tag);
				}
				case  LAYOUT_ACTIVITYMAINMATERIAL:
				{
					if("layout/activity_main_material_0".equals(tag))
					{
						return new MainDrawerBindingImpl(bindingComponent,view);
					}
					throw new IllegalArgumentException("The tag for activity_main_material is invalid. Received: "+tag);
				}
				case  LAYOUT_ACTIVITYMANAGESOURCE:{
					if("layout/activity_manage_source_0".equals(tag)){
						return new PagerTabsBinding(bindingComponent,view);
					}
					throw new IllegalArgumentException("The tag for activity_manage_source is invalid. Received: "+tag);
				}
				case  LAYOUT_ACTIVITYROOTREPLACETEST:
				{
					if("layout/activity_root_replace_test_0".equals(tag))
					{
						return new CleanActionsBinding(bindingComponent,view);
					}
					throw new IllegalArgumentException("The tag for activity_root_replace_test is invalid. Received: "+tag);
				}
				case  LAYOUT_COVERPRO:
				{
					if("layout/cover_pro_0".equals(tag))
					{
						return new TintedRelativeBinding(bindingComponent,view);
					}
					throw new IllegalArgumentException("The tag for cover_pro is invalid. Received: "+tag);
				}
				case  LAYOUT_FRAGMENTACTIVATEACCOUNT:
				{
					if("layout/fragment_activate_account_0".equals(tag))
					{
						return new TextInputFormBinding(bindingComponent,view);
					}
					throw new IllegalArgumentException("The tag for fragment_activate_account is invalid. Received: "+tag);
				}
				case  LAYOUT_FRAGMENTACTIVATEORDER:
				{
					if("layout/fragment_activate_order_0".equals(tag))
					{
						return new HtmlInputFormBinding(bindingComponent,view);
					}
					throw new IllegalArgumentException("The tag for fragment_activate_order is invalid. Received: "+tag);
				}
				case  LAYOUT_FRAGMENTFILECLEAN:
				{
					if("layout/fragment_file_clean_0".equals(tag))
					{
						return new CleanConfirmBinding(bindingComponent,view);
					}
					throw new IllegalArgumentException("The tag for fragment_file_clean is invalid. Received: "+tag);
				}
				case  LAYOUT_FRAGMENTMAIN:
				{
					if("layout/fragment_main_0".equals(tag))
					{
						return new RevealFabFormBinding(bindingComponent,view);
					}
					throw new IllegalArgumentException("The tag for fragment_main is invalid. Received: "+tag);
				}
				case  LAYOUT_FRAGMENTMANAGESOURCE:{
					if("layout/fragment_manage_source_0".equals(tag)){
						return new ListFragmentBinding(bindingComponent,view);
					}
					throw new IllegalArgumentException("The tag for fragment_manage_source is invalid. Received: "+tag);
				}
				case  LAYOUT_FRAGMENTSYNC:
				{
					if("layout/fragment_sync_0".equals(tag))
					{
						return new LoadingItemBinding(bindingComponent,view);
					}
					throw new IllegalArgumentException("The tag for fragment_sync is invalid. Received: "+tag);
				}
				case  LAYOUT_LAYOUTPROFEATUREITEM:
				{
					if("layout/layout_pro_feature_item_0".equals(tag))
					{
						return new TwoLineIconItemBindingImpl(bindingComponent,view);
					}
					throw new IllegalArgumentException("The tag for layout_pro_feature_item is invalid. Received: "+tag);
				}
				case  LAYOUT_SETTINGPREVENT:
				{
					if("layout/setting_prevent_0".equals(tag))
					{
						return new SwitchRowBindingImpl(bindingComponent,view);
					}
					throw new IllegalArgumentException("The tag for setting_prevent is invalid. Received: "+tag);
				}
				case  LAYOUT_SETTINGROOTREPLACE:
				{
					if("layout/setting_root_replace_0".equals(tag))
					{
						return new CheckableItemBindingImpl(bindingComponent,view);
					}
					throw new IllegalArgumentException("The tag for setting_root_replace is invalid. Received: "+tag);
				}
				case  LAYOUT_SETTINGSENTITYHEADER:
				{
					if("layout/settings_entity_header_0".equals(tag))
					{
						return new EntityHeaderBindingImpl(bindingComponent,view);
					}
					throw new IllegalArgumentException("The tag for settings_entity_header is invalid. Received: "+tag);
				}
				case  LAYOUT_UPDATEITEM:
				{
					if("layout/update_item_0".equals(tag))
					{
						return new CardButtonsBinding(bindingComponent,view);
					}
					throw new IllegalArgumentException("The tag for update_item is invalid. Received: "+tag);
				}
			}
		}
		// Reached only for ids absent from layoutIds, because every listed code has a case that
		// either returns or throws.
		return null;
	}

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId)
	{
		// A null or empty array yields null before views[0] is read, so no
		// ArrayIndexOutOfBoundsException can come from it.
		if(views == null || views.length == 0)
		{
			return null;
		}
		// Only the first view's tag is checked, and only for a listed layout; a missing tag
		// throws, otherwise the method still ends with null because no binding here is built from
		// several views.
		if(layoutIds.get(layoutId) > 0)
		{
			Object tag = views[0].getTag();
			if(tag == null)
			{
				throw new RuntimeException("view must have a tag");
			}
		}
		return null;
	}

	@Override
	public int getLayoutId(String tag)
	{
		// A null tag returns 0 at once, the same value an unknown tag gives below.
		if(tag == null)
		{
			return 0;
		}
		// Unboxing a null Integer would throw NullPointerException, so a missing key becomes 0
		// explicitly; "layout/update_item_0" gives R.layout.update_item.
		Integer tmpVal = TagLookup.tagIds.get(tag);
		return tmpVal == null ? 0 : tmpVal;
	}

	@Override
	public String convertBrIdToString(int localId)
	{
		// Id 0 is "_all"; id 1 is the one ThemeColors variable each layout has (named model or
		// palette), the id its setter passes to notifyPropertyChanged. Other ids are unknown here.
		switch(localId)
		{
			case 0:
				return "_all";
			case 1:
				return "model";
			default:
				return null;
		}
	}

	@Override
	public List<DataBinderMapper> collectDependencies()
	{
		// Exactly one dependency is listed: the library's base-adapters mapper, created fresh on
		// each call.
		ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
		result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
		return result;
	}

	/**
	 * Keeping tagIds in a nested class means the JVM builds this map only when getLayoutId first
	 * reads it with a non-null tag, not when LayoutMapper itself loads.
	 */
	private static class TagLookup
	{
		/**
		 * Keys are the same root-view tags tested in getDataBinder; values are R.layout ids, the
		 * same ids used as keys in layoutIds.
		 */
		static final HashMap<String, Integer> tagIds = new HashMap<String, Integer>(18);

		static {
			tagIds.put("layout/activity_add_source_0", R.layout.activity_add_source);
			tagIds.put("layout/activity_gp_iab_0", R.layout.activity_gp_iab);
			tagIds.put("layout/activity_iab_0", R.layout.activity_iab);
			tagIds.put("layout/activity_main_material_0", R.layout.activity_main_material);
			tagIds.put("layout/activity_manage_source_0", R.layout.activity_manage_source);
			tagIds.put("layout/activity_root_replace_test_0", R.layout.activity_root_replace_test);
			tagIds.put("layout/cover_pro_0", R.layout.cover_pro);
			tagIds.put("layout/fragment_activate_account_0", R.layout.fragment_activate_account);
			tagIds.put("layout/fragment_activate_order_0", R.layout.fragment_activate_order);
			tagIds.put("layout/fragment_file_clean_0", R.layout.fragment_file_clean);
			tagIds.put("layout/fragment_main_0", R.layout.fragment_main);
			tagIds.put("layout/fragment_manage_source_0", R.layout.fragment_manage_source);
			tagIds.put("layout/fragment_sync_0", R.layout.fragment_sync);
			tagIds.put("layout/layout_pro_feature_item_0", R.layout.layout_pro_feature_item);
			tagIds.put("layout/setting_prevent_0", R.layout.setting_prevent);
			tagIds.put("layout/setting_root_replace_0", R.layout.setting_root_replace);
			tagIds.put("layout/settings_entity_header_0", R.layout.settings_entity_header);
			tagIds.put("layout/update_item_0", R.layout.update_item);
		}
	}
}
