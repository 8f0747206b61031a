package alnezo;

import java.util.concurrent.Callable;

/**
 * A Callable that carries the parameters its work runs with.
 */
abstract class AbstractCallable<Params, Result> implements Callable<Result> {
    Params[] params;
}
