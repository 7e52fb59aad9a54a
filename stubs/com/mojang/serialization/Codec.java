// Stand-in for DataFixerUpper (Mojang's codec library), which can't be had here.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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

    Codec<Boolean> BOOL = of(
            (ops, value) -> value == null
                    ? DataResult.error(() -> "Cannot encode a null boolean")
                    : DataResult.success(new JsonPrimitive(value)),
            (ops, json) -> json instanceof JsonPrimitive primitive && primitive.isBoolean()
                    ? DataResult.success(primitive.getAsBoolean())
                    : DataResult.error(() -> "Not a boolean: " + json));

    Codec<Integer> INT = of(
            (ops, value) -> value == null
                    ? DataResult.error(() -> "Cannot encode a null int")
                    : DataResult.success(new JsonPrimitive(value)),
            (ops, json) -> number(json).flatMap(number -> {
                try {
                    return DataResult.success(number.intValueExact());
                } catch (ArithmeticException exception) {
                    return DataResult.error(() -> "Not an int: " + json);
                }
            }));

    Codec<Long> LONG = of(
            (ops, value) -> value == null
                    ? DataResult.error(() -> "Cannot encode a null long")
                    : DataResult.success(new JsonPrimitive(value)),
            (ops, json) -> number(json).flatMap(number -> {
                try {
                    return DataResult.success(number.longValueExact());
                } catch (ArithmeticException exception) {
                    return DataResult.error(() -> "Not a long: " + json);
                }
            }));

    Codec<Double> DOUBLE = of(
            (ops, value) -> value == null
                    ? DataResult.error(() -> "Cannot encode a null double")
                    : DataResult.success(new JsonPrimitive(value)),
            (ops, json) -> json instanceof JsonPrimitive primitive && primitive.isNumber()
                    ? DataResult.success(primitive.getAsDouble())
                    : DataResult.error(() -> "Not a number: " + json));

    private static DataResult<BigDecimal> number(JsonElement json) {
        if (json instanceof JsonPrimitive primitive && primitive.isNumber()) {
            try {
                return DataResult.success(primitive.getAsBigDecimal());
            } catch (NumberFormatException exception) {
                return DataResult.error(() -> "Not a number: " + json);
            }
        }
        return DataResult.error(() -> "Not a number: " + json);
    }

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
        Codec<A> self = this;
        return MapCodec.of(
                (ops, value, into) -> {
                    if (value == null || value.isEmpty()) {
                        return DataResult.success(into);
                    }
                    return self.encodeJson(ops, value.get()).withErrorPrefix("Field " + name)
                            .map(json -> {
                                into.add(name, json);
                                return into;
                            });
                },
                (ops, object) -> {
                    JsonElement json = object.get(name);
                    if (json == null || json.isJsonNull()) {
                        return DataResult.success(Optional.empty());
                    }
                    return self.decodeJson(ops, json).withErrorPrefix("Field " + name).map(Optional::ofNullable);
                });
    }

    /**
     * The value in field {@code name}, or {@code defaultValue} when the field is absent (or JSON
     * null). A value equal to the default is not written.
     */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(
                value -> value.orElse(defaultValue),
                value -> Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value));
    }

    /** A JSON array of values. */
    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return of(
                (ops, list) -> {
                    if (list == null) {
                        return DataResult.error(() -> "Cannot encode a null list");
                    }
                    JsonArray array = new JsonArray();
                    int index = 0;
                    for (A element : list) {
                        DataResult<JsonElement> result = self.encodeJson(ops, element).withErrorPrefix("Element " + index);
                        if (result.isError()) {
                            return result;
                        }
                        array.add(result.getOrThrow());
                        index++;
                    }
                    return DataResult.success(array);
                },
                (ops, json) -> {
                    if (!(json instanceof JsonArray array)) {
                        return DataResult.error(() -> "Not a list: " + json);
                    }
                    List<A> list = new ArrayList<>(array.size());
                    for (int index = 0; index < array.size(); index++) {
                        DataResult<A> result = self.decodeJson(ops, array.get(index)).withErrorPrefix("Element " + index);
                        if (result.isError()) {
                            return DataResult.error(() -> result.error().get().message());
                        }
                        list.add(result.getOrThrow());
                    }
                    return DataResult.success(Collections.unmodifiableList(list));
                });
    }

    /** A JSON object; each key goes through {@code keyCodec} as a JSON string. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return of(
                (ops, map) -> {
                    if (map == null) {
                        return DataResult.error(() -> "Cannot encode a null map");
                    }
                    JsonObject object = new JsonObject();
                    for (Map.Entry<K, V> entry : map.entrySet()) {
                        DataResult<JsonElement> key = keyCodec.encodeJson(ops, entry.getKey());
                        if (key.isError()) {
                            return key;
                        }
                        if (!(key.getOrThrow() instanceof JsonPrimitive keyPrimitive)) {
                            return DataResult.error(() -> "Map key is not a string: " + key.getOrThrow());
                        }
                        String keyText = keyPrimitive.getAsString();
                        DataResult<JsonElement> value =
                                valueCodec.encodeJson(ops, entry.getValue()).withErrorPrefix("Key " + keyText);
                        if (value.isError()) {
                            return value;
                        }
                        object.add(keyText, value.getOrThrow());
                    }
                    return DataResult.success(object);
                },
                (ops, json) -> {
                    if (!(json instanceof JsonObject object)) {
                        return DataResult.error(() -> "Not a map: " + json);
                    }
                    Map<K, V> map = new LinkedHashMap<>();
                    for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                        DataResult<K> key = keyCodec.decodeJson(ops, new JsonPrimitive(entry.getKey()))
                                .withErrorPrefix("Key " + entry.getKey());
                        if (key.isError()) {
                            return DataResult.error(() -> key.error().get().message());
                        }
                        DataResult<V> value = valueCodec.decodeJson(ops, entry.getValue())
                                .withErrorPrefix("Key " + entry.getKey());
                        if (value.isError()) {
                            return DataResult.error(() -> value.error().get().message());
                        }
                        map.put(key.getOrThrow(), value.getOrThrow());
                    }
                    return DataResult.success(Collections.unmodifiableMap(map));
                });
    }

    /**
     * A JSON object whose field {@code typeKey} holds the type (written with this codec) and whose
     * other fields are written by the MapCodec that {@code codec} gives for that type.
     */
    @SuppressWarnings("unchecked")
    default <E> Codec<E> dispatch(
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
