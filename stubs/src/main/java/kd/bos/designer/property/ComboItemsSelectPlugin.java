// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.designer.property;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The designer's plug-in of the dialog that picks combo items. The project's code only extends it
 * (ComboFieldFormPlugin) and uses what a form plug-in has: initialize, addClickListeners, click, getView,
 * getModel.
 */
public class ComboItemsSelectPlugin extends AbstractFormPlugin {
}
