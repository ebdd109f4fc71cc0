/*
 * Abstract base that combines ExtendedBase with Delay and adds no members of its own.
 */
package unnamed

public abstract class AbstractJobNode : ExtendedBase(), Delay {

}
