/*
 * The videoEditBgmInfo variant of EditDraftBean; it adds no fields of its own.
 */
package cn.com.garmetra.lib.base.bean.record.draft;

import java.io.Serializable;

public class EditBgmDraftBean extends EditDraftBean implements Serializable {
}
