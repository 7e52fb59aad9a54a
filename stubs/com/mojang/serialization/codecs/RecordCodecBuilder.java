// Stand-in for DataFixerUpper (Mojang's codec library), which can't be had here.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Function4;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * One field of a record O (of type F, read from O by a getter), or, once built, the whole record.
 * Use:
 * <pre>
 *   RecordCodecBuilder.mapCodec(instance -&gt; instance.group(
 *           Codec.STRING.fieldOf("a").forGetter(r -&gt; r.a),
 *           Codec.STRING.fieldOf("b").forGetter(r -&gt; r.b))
 *       .apply(instance, MyRecord::new));
 * </pre>
 * Fields are written in group order; decoding stops at the first field in error.
 */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = Objects.requireNonNull(getter);
        this.codec = Objects.requireNonNull(codec);
    }

    /** A field read from O by {@code getter} and written by {@code codec}. */
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> built = builder.apply(new Instance<>());
        return built.codec;
    }

    private DataResult<JsonObject> write(DynamicOps<?> ops, O record, JsonObject into) {
        return codec.encodeFields(ops, getter.apply(record), into);
    }

    private DataResult<F> read(DynamicOps<?> ops, JsonObject input) {
        return codec.decodeFields(ops, input);
    }

    private static <O> RecordCodecBuilder<O, O> build(
            List<RecordCodecBuilder<O, ?>> fields, Function<Object[], ? extends O> constructor) {
        MapCodec<O> codec = MapCodec.of(
                (ops, record, into) -> {
                    if (record == null) {
                        return DataResult.error(() -> "Cannot encode a null record");
                    }
                    for (RecordCodecBuilder<O, ?> field : fields) {
                        DataResult<JsonObject> result = field.write(ops, record, into);
                        if (result.isError()) {
                            return result;
                        }
                    }
                    return DataResult.success(into);
                },
                (ops, input) -> {
                    Object[] values = new Object[fields.size()];
                    for (int index = 0; index < values.length; index++) {
                        DataResult<?> result = fields.get(index).read(ops, input);
                        if (result.isError()) {
                            // This stub returns only the first failing field's message and reads
                            // no further fields, whereas DataFixerUpper's record codecs go on
                            // through every field and join all the error messages with "; ".
                            return DataResult.error(() -> result.error().get().message());
                        }
                        values[index] = result.getOrThrow();
                    }
                    return DataResult.success(constructor.apply(values));
                });
        return new RecordCodecBuilder<>(Function.identity(), codec);
    }

    /** Given to the builder function of {@link #mapCodec}. */
    public static final class Instance<O> {
        private Instance() {
        }

        /**
         * This stub only groups two or four fields, whereas DataFixerUpper's Instance has a group
         * method for every count from one to sixteen.
         */
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }

        public <F1, F2, F3, F4> P4<O, F1, F2, F3, F4> group(
                RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
            return new P4<>(f1, f2, f3, f4);
        }

        /** Returns {@code function} unchanged. */
        public <T> T stable(T function) {
            return function;
        }
    }

    public static final class P2<O, F1, F2> {
        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;

        private P2(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            this.f1 = f1;
            this.f2 = f2;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(
                Instance<O> instance, BiFunction<? super F1, ? super F2, ? extends O> constructor) {
            return build(List.of(f1, f2), values -> constructor.apply((F1) values[0], (F2) values[1]));
        }
    }

    public static final class P4<O, F1, F2, F3, F4> {
        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;
        private final RecordCodecBuilder<O, F3> f3;
        private final RecordCodecBuilder<O, F4> f4;

        private P4(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance,
                Function4<? super F1, ? super F2, ? super F3, ? super F4, ? extends O> constructor) {
            return build(List.of(f1, f2, f3, f4),
                    values -> constructor.apply((F1) values[0], (F2) values[1], (F3) values[2], (F4) values[3]));
        }
    }
}
