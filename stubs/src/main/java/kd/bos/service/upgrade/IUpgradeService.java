// Part of the plain stand-in for the Kingdee Cosmic platform (kd.bos.*); written from this project's callers.
package kd.bos.service.upgrade;

/** An app's upgrade service: the platform calls it once the app's upgrade has been deployed. */
public interface IUpgradeService {

    void afterUpgrade();
}
