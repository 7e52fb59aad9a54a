// Stand-in for DataFixerUpper (Mojang's codec library), which can't be had here.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Objects;
import java.util.function.Function;

/**
 * Writes a value as some fields of a JSON object and reads it back from them. Made by
 * {@link Codec#fieldOf}, {@link Codec#optionalFieldOf}, {@link #unit} or RecordCodecBuilder;
 * {@link #codec()} gives a Codec over a whole JSON object. To write one by hand, use {@link #of}
 * or implement {@link #encodeFields} and {@link #decodeFields}, passing {@code ops} unchanged to
 * nested codecs.
 */
public interface MapCodec<A> {
    /** Adds the fields for {@code input} to {@code into}; succeeds with {@code into}. */
    DataResult<JsonObject> encodeFields(DynamicOps<?> ops, A input, JsonObject into);

    /** Reads the value from the fields of {@code input}. */
    DataResult<A> decodeFields(DynamicOps<?> ops, JsonObject input);

    /** Lambda form of {@link #encodeFields}. */
    @FunctionalInterface
    interface FieldsEncoder<A> {
        DataResult<JsonObject> encode(DynamicOps<?> ops, A input, JsonObject into);
    }

    /** Lambda form of {@link #decodeFields}. */
    @FunctionalInterface
    interface FieldsDecoder<A> {
        DataResult<A> decode(DynamicOps<?> ops, JsonObject input);
    }

    static <A> MapCodec<A> of(FieldsEncoder<A> encoder, FieldsDecoder<A> decoder) {
        Objects.requireNonNull(encoder);
        Objects.requireNonNull(decoder);
        return new MapCodec<>() {
            @Override
            public DataResult<JsonObject> encodeFields(DynamicOps<?> ops, A input, JsonObject into) {
                return encoder.encode(ops, input, into);
            }

            @Override
            public DataResult<A> decodeFields(DynamicOps<?> ops, JsonObject input) {
                return decoder.decode(ops, input);
            }
        };
    }

    /** Writes no fields and always reads {@code value}. */
    static <A> MapCodec<A> unit(A value) {
        return of((ops, input, into) -> DataResult.success(into), (ops, input) -> DataResult.success(value));
    }

    default <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return of(
                (ops, value, into) -> self.encodeFields(ops, from.apply(value), into),
                (ops, input) -> self.decodeFields(ops, input).map(to));
    }

    /** This as one field of a RecordCodecBuilder record, read from a record with {@code getter}. */
    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** A codec over a whole JSON object. */
    default Codec<A> codec() {
        MapCodec<A> self = this;
        return Codec.of(
                (ops, value) -> self.encodeFields(ops, value, new JsonObject()).map(object -> (JsonElement) object),
                (ops, json) -> json instanceof JsonObject object
                        ? self.decodeFields(ops, object)
                        : DataResult.error(() -> "Not a JSON object: " + json));
    }
}
