/*
 * Lets a listener receive a Reaction through its single React method.
 */
package Graphics.Framework;

public interface
IReactorListener
{
	void React(Reaction reaction);
}
