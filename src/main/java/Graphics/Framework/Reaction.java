package Graphics.Framework;

/**
 * Reaction
 * What an IReactorListener is handed; nothing in the scene creates one yet.
 */
public class
Reaction
{
}
