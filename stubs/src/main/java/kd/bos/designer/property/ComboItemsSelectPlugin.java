// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.designer.property;

/**
 * The designer's plug-in of the dialog that picks combo items. The project's code only extends it
 * (ComboFieldFormPlugin) and uses what a form plug-in has: initialize, addClickListeners, click, getView,
 * getModel. It is a form plug-in, so it is to extend kd.bos.form.plugin.AbstractFormPlugin, which belongs to
 * another part of the stand-in; the superclass is to be added here once that class is in place.
 */
public class ComboItemsSelectPlugin {
}
