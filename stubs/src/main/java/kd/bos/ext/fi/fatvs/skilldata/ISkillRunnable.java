// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.ext.fi.fatvs.skilldata;

/** A data pull of the digital-employee skill centre: it fills the context's result for a time span. */
public interface ISkillRunnable {

    SkillRunResult pullData(SkillRunContext context);
}
