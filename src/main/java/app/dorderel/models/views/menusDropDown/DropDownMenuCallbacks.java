package app.dorderel.models.views.menusDropDown;

// DropDownMenuCallbacks is the interface that the fragments must implement in order to react to the drop down menu item clicks
public interface DropDownMenuCallbacks {
    // Item clicked, given its tag
    void onMenuClicked(String item);
}
