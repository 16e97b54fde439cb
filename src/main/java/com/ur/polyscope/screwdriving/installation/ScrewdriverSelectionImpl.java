/*
 * Keeps the selected screwdriver in the installation DataModel as two strings, its id and title,
 * and resolves it again on every call rather than caching it. get matches the stored id against
 * the available proxy services and falls back to a MissingScrewDriver built from the stored title.
 * getId and getServiceClass both go through get. set stores only proxy services and removes both
 * keys when given null.
 */
package com.ur.polyscope.screwdriving.installation;

import com.ur.polyscope.screwdriving.simpsons.installation.ProxyScrewdriverInstallationNodeService;
import com.ur.polyscope.screwdriving.simpsons.installation.SelectableScrewdriver;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScrewdriverSelectionImpl implements ScrewdriverSelection {

    static final String KEY_DRIVER_ID = "selectedDriverID";
    static final String KEY_DRIVER_TITLE = "selectedDriverTitle";

    private final DataModel dataModel;
    private final List<ProxyScrewdriverInstallationNodeService> screwdriverServices;
    /**
     * Returned by getServiceClass whenever the selection is not a proxy service.
     */
    private Class serviceClass;
    private Locale locale;

    public ScrewdriverSelectionImpl(DataModel dataModel, List<ProxyScrewdriverInstallationNodeService> screwdriverServices, Class serviceClass, Locale locale){
        this.dataModel = dataModel;
        // Copied, so later changes to the caller's list do not change which services can match.
        this.screwdriverServices = new ArrayList<>(screwdriverServices);
        this.serviceClass = serviceClass;
        this.locale = locale;
    }

    @Override
    public String getId() {
        SelectableScrewdriver selectableScrewdriver = get();
        if (selectableScrewdriver != null) {
            return selectableScrewdriver.getProxiedId();
        }
        // Reached only when no id is stored, and the data model default then makes this return an
        // empty string.
        return getIDfromDataModel();
    }

    @Override
    public Class<?> getServiceClass() {
        SelectableScrewdriver selectableScrewdriver = get();
        // A MissingScrewDriver is not a proxy service, so a selection that is not installed falls
        // back to the constructor's class.
        if (selectableScrewdriver instanceof ProxyScrewdriverInstallationNodeService ) {
            return ((ProxyScrewdriverInstallationNodeService) selectableScrewdriver).getProxiedService();
        }
        return this.serviceClass;
    }

    @Override
    public SelectableScrewdriver get() {
        String id = getIDfromDataModel();
        SelectableScrewdriver proxy = null;
        // An empty id, the default when no key is stored, means nothing is selected and null is
        // returned.
        if (id != null && !id.isEmpty()) {
            proxy =
                    screwdriverServices.stream().filter(
                            selectableScrewdriver -> id.equals(selectableScrewdriver.getProxiedId())).findAny().orElse(
                            null);

            // Stored driver is not installed; keep it as a placeholder
            if (proxy == null) {
                proxy = createSelectableScrewdriver(id, getScrewdriverTitle());
            }
        }
        return proxy;
    }

    @Override
    public void set(SelectableScrewdriver selectedScrewdriver) {
        if (selectedScrewdriver != null) {

            // Any other non-null selection, such as a MissingScrewDriver, leaves the stored id and
            // title unchanged.
            if (selectedScrewdriver instanceof ProxyScrewdriverInstallationNodeService) {
                ProxyScrewdriverInstallationNodeService proxyScrewdriverInstallationNodeService = (ProxyScrewdriverInstallationNodeService) selectedScrewdriver;
                setStringInDataModel(KEY_DRIVER_ID, proxyScrewdriverInstallationNodeService.getProxiedId());
                setStringInDataModel(KEY_DRIVER_TITLE, proxyScrewdriverInstallationNodeService.getTitle(this.locale));
            }
        } else {
            // Clearing removes the keys, which isEmpty then detects; an empty string would not.
            dataModel.remove(KEY_DRIVER_ID);
            dataModel.remove(KEY_DRIVER_TITLE);
        }
    }

    @Override
    public boolean isEmpty() {
        // A null default makes an absent key come back as null, while any stored id, even an empty
        // one, counts as a selection.
        return dataModel.get(KEY_DRIVER_ID, (String) null) == null;
    }

    private String getIDfromDataModel() {
        return dataModel.get(KEY_DRIVER_ID, "");
    }

    private SelectableScrewdriver createSelectableScrewdriver(final String id, final String screwdriverTitle) {
        return new MissingScrewDriver(id, screwdriverTitle);
    }

    private String getScrewdriverTitle() {
        return dataModel.get(KEY_DRIVER_TITLE, "");
    }

    private void setStringInDataModel(String key, String value) {
        dataModel.set(key, value);
    }


}
