// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.ext.fi.fatvs.skilldata;

import java.util.Date;

/** What the skill centre asks of a pull: the skill, the time span and the result to fill. */
public class SkillRunContext {
    private final String skillNum;
    private final Date startTime;
    private final Date endTime;
    private final SkillRunResult skillResult = new SkillRunResult();

    public SkillRunContext(String skillNum, Date startTime, Date endTime) {
        this.skillNum = skillNum;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getSkillNum() {
        return skillNum;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public SkillRunResult getSkillResult() {
        return skillResult;
    }
}
