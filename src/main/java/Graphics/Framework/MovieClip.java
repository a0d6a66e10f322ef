package Graphics.Framework;

/**
 * MovieClip
 * A transition clip that Outside names; nothing in the scene creates one yet.
 */
public class
MovieClip
{
}
