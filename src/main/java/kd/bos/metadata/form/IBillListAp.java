/*
 * Implemented by the list control model that a bill's list and mobile-list layouts hold under
 * "_BillList_": BillFormAp asks it to append the list's runtime records for the bill.
 */
package kd.bos.metadata.form;

import java.util.List;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IBillListAp {

    void buildList(FormMetadata billMeta, FormMetadata listMeta, List<RuntimeFormMeta> metas, String runtimeVersion);

    void buildMobList(FormMetadata billMeta, FormMetadata listMeta, List<RuntimeFormMeta> metas, String runtimeVersion);
}
