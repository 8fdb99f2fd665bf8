package lib.common;

/**
 * The session resources of the desktop program (GlobalInWui).
 */
public interface DesktopExtendedSessionResources extends ExtendedSessionResources {
}
