// Stand-in for DataFixerUpper (Mojang's codec library), which can't be had here.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Turns values of A into JSON (Gson's JsonElement) and back.
 *
 * <p>To write a codec, give the two JSON methods, most simply with {@link #of}:
 * <pre>
 *   Codec&lt;Foo&gt; FOO = Codec.of(
 *       (ops, foo) -&gt; DataResult.success(new JsonPrimitive(foo.name())),
 *       (ops, json) -&gt; ... DataResult.success(foo) or DataResult.error(() -&gt; "why") ...);
 * </pre>
 * or implement {@link #encodeJson} and {@link #decodeJson} in a class. {@code ops} is the object
 * the caller passed to encodeStart/parse (for example a RegistryOps carrying registry lookups);
 * test it with instanceof when needed, and pass it unchanged to nested codecs. Callers use
 * {@link #encodeStart} and {@link #parse}; do not override those two.
 */
public interface Codec<A> {
    /** Writes a value as JSON. */
    DataResult<JsonElement> encodeJson(DynamicOps<?> ops, A input);

    /** Reads a value from JSON. */
    DataResult<A> decodeJson(DynamicOps<?> ops, JsonElement input);

    /** Lambda form of {@link #encodeJson}. */
    @FunctionalInterface
    interface JsonEncoder<A> {
        DataResult<JsonElement> encode(DynamicOps<?> ops, A input);
    }

    /** Lambda form of {@link #decodeJson}. */
    @FunctionalInterface
    interface JsonDecoder<A> {
        DataResult<A> decode(DynamicOps<?> ops, JsonElement input);
    }

    static <A> Codec<A> of(JsonEncoder<A> encoder, JsonDecoder<A> decoder) {
        Objects.requireNonNull(encoder);
        Objects.requireNonNull(decoder);
        return new Codec<>() {
            @Override
            public DataResult<JsonElement> encodeJson(DynamicOps<?> ops, A input) {
                return encoder.encode(ops, input);
            }

            @Override
            public DataResult<A> decodeJson(DynamicOps<?> ops, JsonElement input) {
                return decoder.decode(ops, input);
            }
        };
    }

    @SuppressWarnings("unchecked")
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return (DataResult<T>) encodeJson(ops, input);
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        if (input == null) {
            return decodeJson(ops, JsonNull.INSTANCE);
        }
        if (!(input instanceof JsonElement json)) {
            return DataResult.error(() -> "Not a JSON element: " + input);
        }
        return decodeJson(ops, json);
    }

    Codec<String> STRING = of(
            (ops, value) -> value == null
                    ? DataResult.error(() -> "Cannot encode a null string")
                    : DataResult.success(new JsonPrimitive(value)),
            (ops, json) -> json instanceof JsonPrimitive primitive && primitive.isString()
                    ? DataResult.success(primitive.getAsString())
                    : DataResult.error(() -> "Not a string: " + json));

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return of(
                (ops, value) -> self.encodeJson(ops, from.apply(value)),
                (ops, json) -> self.decodeJson(ops, json).map(to));
    }

    default <S> Codec<S> comapFlatMap(
            Function<? super A, ? extends DataResult<S>> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return of(
                (ops, value) -> self.encodeJson(ops, from.apply(value)),
                (ops, json) -> self.decodeJson(ops, json).flatMap(to));
    }

    /** The value in field {@code name} of a JSON object; a missing field is an error. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return MapCodec.of(
                (ops, value, into) -> self.encodeJson(ops, value).withErrorPrefix("Field " + name)
                        .map(json -> {
                            into.add(name, json);
                            return into;
                        }),
                (ops, object) -> {
                    JsonElement json = object.get(name);
                    if (json == null) {
                        return DataResult.error(() -> "No key " + name + " in " + object);
                    }
                    return self.decodeJson(ops, json).withErrorPrefix("Field " + name);
                });
    }

    /**
     * The value in field {@code name}, if there; an absent (or JSON null) field decodes to empty,
     * and encoding empty writes nothing. A field that is there but wrong is an error.
     */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        MapCodec<A> field = fieldOf(name);
        return MapCodec.of(
                (ops, value, into) -> value == null || value.isEmpty()
                        ? DataResult.success(into)
                        : field.encodeFields(ops, value.get(), into),
                (ops, object) -> object.get(name) == null || object.get(name).isJsonNull()
                        ? DataResult.success(Optional.empty())
                        : field.decodeFields(ops, object).map(Optional::ofNullable));
    }

    /**
     * A JSON object whose field {@code typeKey} holds the type (written with this codec) and whose
     * other fields are written by the MapCodec that {@code codec} gives for that type.
     */
    @SuppressWarnings("unchecked")
    private <E> Codec<E> dispatch(
            String typeKey,
            Function<? super E, ? extends A> type,
            Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> self = this;
        return of(
                (ops, value) -> {
                    if (value == null) {
                        return DataResult.error(() -> "Cannot encode a null value");
                    }
                    A valueType = type.apply(value);
                    if (valueType == null) {
                        return DataResult.error(() -> "No type for " + value);
                    }
                    MapCodec<E> valueCodec = (MapCodec<E>) codec.apply(valueType);
                    if (valueCodec == null) {
                        return DataResult.error(() -> "No codec for type " + valueType);
                    }
                    DataResult<JsonElement> typeJson = self.encodeJson(ops, valueType).withErrorPrefix("Field " + typeKey);
                    if (typeJson.isError()) {
                        return typeJson;
                    }
                    JsonObject object = new JsonObject();
                    object.add(typeKey, typeJson.getOrThrow());
                    return valueCodec.encodeFields(ops, value, object).map(written -> (JsonElement) written);
                },
                (ops, json) -> {
                    if (!(json instanceof JsonObject object)) {
                        return DataResult.error(() -> "Not a JSON object: " + json);
                    }
                    JsonElement typeJson = object.get(typeKey);
                    if (typeJson == null) {
                        return DataResult.error(() -> "No key " + typeKey + " in " + object);
                    }
                    return self.decodeJson(ops, typeJson).withErrorPrefix("Field " + typeKey).flatMap(valueType -> {
                        MapCodec<? extends E> valueCodec = codec.apply(valueType);
                        if (valueCodec == null) {
                            return DataResult.error(() -> "No codec for type " + valueType);
                        }
                        return valueCodec.decodeFields(ops, object).map(value -> (E) value);
                    });
                });
    }

    /** {@link #dispatch} with the type in field "type". */
    default <E> Codec<E> dispatchStable(
            Function<? super E, ? extends A> type,
            Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }
}
