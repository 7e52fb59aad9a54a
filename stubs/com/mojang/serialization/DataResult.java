// Stand-in for DataFixerUpper (Mojang's codec library), which can't be had here.
package com.mojang.serialization;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** Either a value (success) or an error message. */
public final class DataResult<R> {
    /** The error of a failed result. */
    public record Error<R>(String message) {
    }

    private final R value;
    private final String message;

    private DataResult(R value, String message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        String text = message.get();
        return new DataResult<>(null, text == null ? "null" : text);
    }

    public boolean isSuccess() {
        return message == null;
    }

    public boolean isError() {
        return message != null;
    }

    /** The value, or empty for an error (or a null value). */
    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return isError() ? Optional.of(new Error<>(message)) : Optional.empty();
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> function) {
        return isSuccess() ? success(function.apply(value)) : new DataResult<>(null, message);
    }

    public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> function) {
        return isSuccess() ? Objects.requireNonNull(function.apply(value)) : new DataResult<>(null, message);
    }

    /** The value; for an error, throws IllegalStateException with the message. */
    public R getOrThrow() {
        if (isError()) {
            throw new IllegalStateException(message);
        }
        return value;
    }

    /** Same result, with "prefix: " in front of an error message. */
    DataResult<R> withErrorPrefix(String prefix) {
        return isSuccess() ? this : new DataResult<>(null, prefix + ": " + message);
    }

    @Override
    public String toString() {
        return isSuccess() ? "DataResult.success[" + value + "]" : "DataResult.error[" + message + "]";
    }
}
