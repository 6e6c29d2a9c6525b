/*
 * Styles the three bottom tabs of an activity and wires them to one shared click listener. Every
 * call first resets all tabs to their unselected background and black text, then highlights the
 * one whose index equals tabId.
 */
package dk.ralrilix.mobileapp.ui.uiutils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import dk.tornetra.landboturisme.R;

public class TabHelper {

    public static void setUpTabs(Integer tabId, Activity act, View.OnClickListener onTabClick) {
        View tMap = act.findViewById(R.id.tab_find);
        View tRoute = act.findViewById(R.id.tab_route);
        View tFood = act.findViewById(R.id.tab_food);

        // Tags 0, 1 and 2 let the shared listener tell which tab was tapped, and match the case
        // values of the switch below.
        tMap.setTag(new Integer(0));
        tRoute.setTag(new Integer(1));
        tFood.setTag(new Integer(2));
        tMap.setOnClickListener(onTabClick);
        tRoute.setOnClickListener(onTabClick);
        tFood.setOnClickListener(onTabClick);

        tMap.setBackgroundResource(R.drawable.tabbarunselect_list);
        tRoute.setBackgroundResource(R.drawable.tabbarunselect_symbol);
        tFood.setBackgroundResource(R.drawable.tabbarunselect_info);

        ((TextView) tMap.findViewById(R.id.txt)).setText(R.string.tabNearest);
        ((TextView) tRoute.findViewById(R.id.txt)).setText(R.string.tabRoutes);
        ((TextView) tFood.findViewById(R.id.txt)).setText(R.string.informationTitle);

        ((TextView) tMap.findViewById(R.id.txt)).setTextColor(Color.BLACK);
        ((TextView) tRoute.findViewById(R.id.txt)).setTextColor(Color.BLACK);
        ((TextView) tFood.findViewById(R.id.txt)).setTextColor(Color.BLACK);

        // Unboxing tabId means a null value throws NullPointerException; any value other than 0, 1
        // or 2 leaves all three tabs unselected.
        switch (tabId) {
            case 0:
                tMap.setBackgroundResource(R.drawable.tabbarselect_list);
                ((TextView) tMap.findViewById(R.id.txt)).setTextColor(Color.WHITE);
                break;
            case 1:
                tRoute.setBackgroundResource(R.drawable.tabbarselect_symbol);
                ((TextView) tRoute.findViewById(R.id.txt)).setTextColor(Color.WHITE);
                break;
            case 2:
                tFood.setBackgroundResource(R.drawable.tabbarselect_info);
                ((TextView) tFood.findViewById(R.id.txt)).setTextColor(Color.WHITE);
                break;
        }
    }
}
