/*
 * Registers an operator-only /barren command tree with three debug subcommands that inspect the
 * world generator of the sender's dimension. Terrain location samples the generator on expanding
 * square rings at a 256-block interval out to 16384 blocks, then re-samples a 16-block grid around
 * the first hit and keeps the sample nearest the sender. The name "canyon" asks a canyon owner
 * planner for the nearest planned center instead. The entrance and ravine listings find the
 * nearest canyon owner the same way, rebuild its layout and ravine arms from the generator config,
 * and print clickable coordinates that suggest a /tp command. Every run builds new planners from
 * the level seed and config, so no state is shared between calls.
 */
package net.pridevan.barren.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.pridevan.barren.worldgen.canyon.CanyonLayoutPlanner;
import net.pridevan.barren.worldgen.canyon.CanyonOwnerPlanner;
import net.pridevan.barren.worldgen.ravine.CanyonRavineFootprintField;
import net.pridevan.barren.worldgen.ravine.CanyonRavinePlanner;
import net.pridevan.barren.worldgen.ravine.CanyonRavineQuery;
import net.pridevan.barren.worldgen.terrain.BarrenDirectChunkGenerator;
import net.pridevan.barren.worldgen.terrain.TerrainKind;
import net.pridevan.barren.worldgen.terrain.TerrainSample;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Registers the /barren debug commands.
 */
@EventBusSubscriber(modid = "barren")
public final class BarrenCommands {
    /** Coarse search interval in blocks. */
    private static final int COARSE_SEARCH_STEP = 256;
    /** Search radius in blocks around the player. */
    private static final int MAXIMUM_SEARCH_RADIUS = 16384;
    /** Refinement grid interval used after a coarse match is found. */
    private static final int REFINEMENT_STEP = 16;
    /**
     * These names only feed tab completion; terrainKindForName does the real mapping, and "canyon"
     * is handled before that mapping. A new family must be added to both places.
     */
    private static final List<String> TERRAIN_NAMES = List.of("desert_flats", "dune_field", "wind_scoured_flats",
            "dry_basin", "torn_flats", "rocky_barrens", "canyon");

    private BarrenCommands() {
    }

    /** Adds `/barren locate <terrain>`, `/barren entrances` and `/barren ravines` to the server command dispatcher. */
    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The permission check sits on the root literal, so it guards all three subcommands. Each
        // executor's int return becomes the command result.
        dispatcher.register(Commands.literal("barren")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("locate")
                        .then(Commands.argument("terrain", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(TERRAIN_NAMES, builder))
                                .executes(BarrenCommands::locateTerrain)))
                .then(Commands.literal("entrances")
                        .executes(BarrenCommands::listCanyonEntrances))
                .then(Commands.literal("ravines")
                        .executes(BarrenCommands::listPlannedRavines)));
    }

    /** Finds the nearest sampled terrain result whose terrain family matches the requested name. */
    private static int locateTerrain(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.getLevel();
        // The pattern binding both rejects other generators and gives typed access to
        // sampleTerrain and config for the rest of the method.
        if (!(level.getChunkSource().getGenerator() instanceof BarrenDirectChunkGenerator barren)) {
            source.sendFailure(Component.literal(
                    "This command can only locate terrain in a Barren-generated dimension."));
            return 0;
        }

        // StringArgumentType.word() accepts no spaces. Lowercasing with Locale.ROOT makes
        // "Dune_Field" match "dune_field" regardless of the server's default locale.
        String requestedName = StringArgumentType.getString(context, "terrain").toLowerCase(Locale.ROOT);
        // "canyon" has no case in terrainKindForName, so it must be caught here or it would be
        // reported as unknown.
        if (requestedName.equals("canyon")) { // Canyons are located through the owner planner rather than terrain sampling.
            CanyonOwnerPlanner planner = new CanyonOwnerPlanner(
                    level.getSeed(), barren.config().biomes().canyons());
            // The sender position is floored to block coordinates, so -0.5 becomes -1 rather than
            // 0.
            Optional<CanyonOwnerPlanner.CanyonOwner> result = planner.findNearest(
                    (int) Math.floor(source.getPosition().x), (int) Math.floor(source.getPosition().z),
                    MAXIMUM_SEARCH_RADIUS);
            if (result.isEmpty()) {
                source.sendFailure(Component.literal("No planned canyon center found within "
                        + MAXIMUM_SEARCH_RADIUS + " blocks."));
                return 0;
            }

            CanyonOwnerPlanner.CanyonOwner owner = result.get();
            // The planner gives a fractional center, so it is rounded before sampling the surface
            // height that the reply shows.
            int centerX = (int) Math.round(owner.centerX());
            int centerZ = (int) Math.round(owner.centerZ());
            int surfaceY = barren.sampleTerrain(centerX, centerZ).surfaceHeight();
            // The suggested target is five blocks above the sampled surface, while the visible
            // coordinates show the surface itself.
            String teleportCommand = "/tp @s " + centerX + " " + (surfaceY + 5) + " " + centerZ;
            MutableComponent coordinates = ComponentUtils.wrapInSquareBrackets(Component.literal(
                            centerX + ", " + surfaceY + ", " + centerZ))
                    .withStyle(style -> style
                            .withColor(ChatFormatting.GREEN)
                            .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, teleportCommand))
                            .withHoverEvent(new HoverEvent(
                                    HoverEvent.Action.SHOW_TEXT,
                                    Component.literal("Click to prepare teleport command"))));
            // Printing the ID as unsigned hex keeps ids with the top bit set from showing a minus
            // sign. Passing false keeps the reply from being broadcast to other operators.
            source.sendSuccess(() -> Component.literal("Planned canyon center: ").append(coordinates)
                    .append(Component.literal(" | diameter: " + Math.round(owner.diameter()) + " blocks | ID: "
                            + Long.toUnsignedString(owner.id(), 16))), false);
            return 1;
        }

        TerrainKind requestedKind = terrainKindForName(requestedName);
        if (requestedKind == null) {
            source.sendFailure(Component.literal("Unknown Barren terrain family: " + requestedName + "."));
            return 0;
        }

        int originX = (int) Math.floor(source.getPosition().x);
        int originZ = (int) Math.floor(source.getPosition().z);
        // The notice goes out before the search because a full miss can sample the generator many
        // thousands of times.
        source.sendSuccess(() -> Component.literal("Searching for " + requestedName + "..."), false);

        // In the worst case ring k (radius k*256) takes 8k samples. Summed over k = 1..64 plus the
        // center, that is 16641 samples before null is returned.
        SearchResult coarseResult = findCoarseResult(barren, requestedKind, originX, originZ);
        if (coarseResult == null) {
            source.sendFailure(Component.literal("Could not find " + requestedName + " within "
                    + MAXIMUM_SEARCH_RADIUS + " blocks."));
            return 0;
        }

        // The refinement grid has 33 offsets per axis (-256..256 step 16), which is 1089 more
        // samples.
        SearchResult refinedResult = refineResult(barren, requestedKind, originX, originZ, coarseResult);
        int distance = horizontalDistance(originX, originZ, refinedResult.x(), refinedResult.z());
        // The suggested teleport target is five blocks above the surface.
        int resultX = refinedResult.x();
        int resultY = refinedResult.surfaceY();
        int resultZ = refinedResult.z();
        String teleportCommand = "/tp @s " + resultX + " " + (resultY + 5) + " " + resultZ;
        MutableComponent coordinates = ComponentUtils.wrapInSquareBrackets(Component.literal(
                        resultX + ", " + resultY + ", " + resultZ))
                .withStyle(style -> style
                        .withColor(ChatFormatting.GREEN)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, teleportCommand))
                        .withHoverEvent(new HoverEvent(
                                HoverEvent.Action.SHOW_TEXT,
                                Component.literal("Click to prepare teleport command"))));
        source.sendSuccess(() -> Component.literal("Located " + requestedName + " at ").append(coordinates)
                        .append(Component.literal(" (" + distance + " blocks away).")),
                false);
        return 1;
    }

    /** Searches expanding square rings around the origin at the coarse step and returns the first match. */
    private static SearchResult findCoarseResult(
            BarrenDirectChunkGenerator generator,
            TerrainKind requestedKind,
            int originX,
            int originZ) {
        // The ring loop starts at radius 256, so the origin itself is only checked here.
        SearchResult centerResult = sampleIfMatching(generator, requestedKind, originX, originZ);
        if (centerResult != null) {
            return centerResult;
        }

        // Rings are visited by increasing square radius. The first match is therefore nearest in
        // ring order, not always in straight-line distance. A ring corner at radius 768 is about
        // 1086 blocks away, farther than the edge of ring 1024.
        for (int radius = COARSE_SEARCH_STEP; radius <= MAXIMUM_SEARCH_RADIUS; radius += COARSE_SEARCH_STEP) {
            // The northern and southern rows include both corners. For radius 256 they sample x
            // offsets -256, 0 and 256, which is six samples.
            for (int offsetX = -radius; offsetX <= radius; offsetX += COARSE_SEARCH_STEP) {
                SearchResult northernResult = sampleIfMatching(
                        generator, requestedKind, originX + offsetX, originZ - radius);
                if (northernResult != null) {
                    return northernResult;
                }

                SearchResult southernResult = sampleIfMatching(
                        generator, requestedKind, originX + offsetX, originZ + radius);
                if (southernResult != null) {
                    return southernResult;
                }
            }

            // The side columns leave out the corner rows already sampled above. For radius 256
            // only offset 0 remains, which adds two samples and makes eight for that ring.
            for (int offsetZ = -radius + COARSE_SEARCH_STEP;
                 offsetZ <= radius - COARSE_SEARCH_STEP;
                 offsetZ += COARSE_SEARCH_STEP) {
                SearchResult westernResult = sampleIfMatching(
                        generator, requestedKind, originX - radius, originZ + offsetZ);
                if (westernResult != null) {
                    return westernResult;
                }

                SearchResult easternResult = sampleIfMatching(
                        generator, requestedKind, originX + radius, originZ + offsetZ);
                if (easternResult != null) {
                    return easternResult;
                }
            }
        }
        return null;
    }

    /** Selects the nearest sampled match within one coarse step around the coarse match. */
    private static SearchResult refineResult(
            BarrenDirectChunkGenerator generator,
            TerrainKind requestedKind,
            int originX,
            int originZ,
            SearchResult coarseResult) {
        // Starting from the coarse hit guarantees the result is never farther from the origin than
        // that hit.
        SearchResult nearest = coarseResult;
        long nearestDistanceSquared = distanceSquared(originX, originZ, coarseResult.x(), coarseResult.z());
        // The window reaches a full coarse step on every side, so it overlaps neighbouring coarse
        // positions. The coarse point itself is sampled again at offset (0, 0).
        for (int offsetX = -COARSE_SEARCH_STEP;
             offsetX <= COARSE_SEARCH_STEP;
             offsetX += REFINEMENT_STEP) {
            for (int offsetZ = -COARSE_SEARCH_STEP;
                 offsetZ <= COARSE_SEARCH_STEP;
                 offsetZ += REFINEMENT_STEP) {
                int sampleX = coarseResult.x() + offsetX;
                int sampleZ = coarseResult.z() + offsetZ;
                SearchResult candidate = sampleIfMatching(generator, requestedKind, sampleX, sampleZ);
                if (candidate == null) {
                    continue;
                }

                long candidateDistanceSquared = distanceSquared(originX, originZ, candidate.x(), candidate.z());
                // The strict comparison keeps the earlier candidate on ties. An equal-distance
                // sample therefore never replaces the coarse hit, and among later ties the first
                // in x-then-z order wins.
                if (candidateDistanceSquared < nearestDistanceSquared) {
                    nearest = candidate;
                    nearestDistanceSquared = candidateDistanceSquared;
                }
            }
        }
        return nearest;
    }

    /** Samples one candidate and returns it only when it matches the selected terrain family. */
    private static SearchResult sampleIfMatching(
            BarrenDirectChunkGenerator generator,
            TerrainKind requestedKind,
            int x,
            int z) {
        // Each call performs a full terrain sample at that column, and locate may make more than
        // 17000 of them.
        TerrainSample sample = generator.sampleTerrain(x, z);
        if (sample.terrainKind() != requestedKind) {
            return null;
        }
        // The surface height is taken from the same sample that matched, so the reply needs no
        // second sample.
        return new SearchResult(x, sample.surfaceHeight(), z);
    }

    /**
     * Returns null for any unlisted name, including "canyon", and the caller reports null as an
     * unknown family. Command names need not equal enum names, as "desert_flats" shows.
     */
    private static TerrainKind terrainKindForName(String name) {
        return switch (name) {
            // Maps command names to terrain kinds.
            case "desert_flats" -> TerrainKind.FLAT_DESERT;
            case "dune_field" -> TerrainKind.DUNE_FIELD;
            case "wind_scoured_flats" -> TerrainKind.WIND_SCOURED_FLATS;
            case "dry_basin" -> TerrainKind.DRY_BASIN;
            case "torn_flats" -> TerrainKind.TORN_FLATS;
            case "rocky_barrens" -> TerrainKind.ROCKY_BARRENS;
            default -> null;
        };
    }

    /** Calculates a rounded horizontal distance for player feedback. */
    private static int horizontalDistance(int firstX, int firstZ, int secondX, int secondZ) {
        // Example: a difference of (300, 400) gives 250000, whose square root rounds to 500.
        return (int) Math.round(Math.sqrt(distanceSquared(firstX, firstZ, secondX, secondZ)));
    }

    private static long distanceSquared(int firstX, int firstZ, int secondX, int secondZ) {
        // Widening to long before subtracting stops int overflow when coordinates lie far apart.
        // It also keeps the squared sum inside the long range for any pair of int coordinates.
        long differenceX = (long) secondX - firstX;
        long differenceZ = (long) secondZ - firstZ;
        return differenceX * differenceX + differenceZ * differenceZ;
    }

    /** Debug listing of the entrances planned for the canyon nearest to the player. */
    private static int listCanyonEntrances(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.getLevel();
        if (!(level.getChunkSource().getGenerator() instanceof BarrenDirectChunkGenerator generator)) {
            source.sendFailure(Component.literal("This command requires a Barren-generated dimension."));
            return 0;
        }

        // This uses the same nearest-owner lookup and radius as locating "canyon", so both
        // commands pick the same canyon for a given position.
        Optional<CanyonOwnerPlanner.CanyonOwner> ownerResult = new CanyonOwnerPlanner(
                level.getSeed(), generator.config().biomes().canyons()).findNearest(
                (int) Math.floor(source.getPosition().x), (int) Math.floor(source.getPosition().z),
                MAXIMUM_SEARCH_RADIUS);
        if (ownerResult.isEmpty()) {
            source.sendFailure(Component.literal("No canyon found nearby."));
            return 0;
        }

        CanyonOwnerPlanner.CanyonOwner owner = ownerResult.get();
        List<CanyonLayoutPlanner.Entrance> entrances = new CanyonLayoutPlanner(
                generator.config().biomes().canyons()).planFor(owner).entrances();
        // The reported count is every planned entrance, while the list below is capped at eight.
        source.sendSuccess(() -> Component.literal("Mapped " + entrances.size()
                + " entrances for canyon " + Long.toUnsignedString(owner.id(), 16) + ". Showing the nearest 8:"),
                false);
        // Only the eight entrances closest to the player are shown.
        List<CanyonLayoutPlanner.Entrance> nearest = entrances.stream().sorted(Comparator.comparingDouble(entrance -> {
            // Squared distance from the unrounded sender position is enough for ordering and
            // avoids a square root per comparison.
            double dx = entrance.x() - source.getPosition().x;
            double dz = entrance.z() - source.getPosition().z;
            return dx * dx + dz * dz;
        })).limit(8).toList();
        for (CanyonLayoutPlanner.Entrance entrance : nearest) {
            int x = (int) Math.round(entrance.x());
            int z = (int) Math.round(entrance.z());
            // Unlike the locate reply, the shown Y already includes the five-block lift, so the
            // visible coordinates equal the teleport target.
            int y = generator.sampleTerrain(x, z).surfaceHeight() + 5;
            String tp = "/tp @s " + x + " " + y + " " + z;
            MutableComponent coordinates = ComponentUtils.wrapInSquareBrackets(Component.literal(
                            x + ", " + y + ", " + z))
                    .withStyle(style -> style.withColor(ChatFormatting.GREEN)
                            .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, tp)));
            source.sendSuccess(() -> Component.literal("#" + entrance.index() + " | width ~"
                    + Math.round(entrance.width()) + " | route " + entrance.routeIndex() + " ")
                    .append(coordinates), false);
        }
        // The command result is the total entrance count, not the number of lines shown, and it is
        // 0 when the layout has no entrances.
        return entrances.size();
    }

    /** Debug summary of the ravine arms planned for the canyon nearest to the player. */
    private static int listPlannedRavines(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.getLevel();
        if (!(level.getChunkSource().getGenerator() instanceof BarrenDirectChunkGenerator generator)) {
            source.sendFailure(Component.literal("This command requires a Barren-generated dimension."));
            return 0;
        }

        Optional<CanyonOwnerPlanner.CanyonOwner> ownerResult = new CanyonOwnerPlanner(
                level.getSeed(), generator.config().biomes().canyons()).findNearest(
                (int) Math.floor(source.getPosition().x), (int) Math.floor(source.getPosition().z),
                MAXIMUM_SEARCH_RADIUS);
        if (ownerResult.isEmpty()) {
            source.sendFailure(Component.literal("No canyon found nearby."));
            return 0;
        }
        CanyonOwnerPlanner.CanyonOwner owner = ownerResult.get();
        List<CanyonLayoutPlanner.Entrance> entrances = new CanyonLayoutPlanner(
                generator.config().biomes().canyons()).planFor(owner).entrances();
        // Arms are derived from the owner and the entrance list just planned, so the arm and
        // entrance counts in the header describe the same plan.
        List<CanyonRavinePlanner.RavineArm> arms = new CanyonRavinePlanner(
                generator.config().biomes().canyons()).armsFor(owner, entrances);
        // The footprint field and ravine query are built once and reused for every arm in the loop
        // below.
        CanyonRavineFootprintField footprint = new CanyonRavineFootprintField(
                generator.config().biomes().canyons());
        CanyonRavineQuery ravineQuery = new CanyonRavineQuery(
                level.getSeed(), generator.config().biomes().canyons());
        source.sendSuccess(() -> Component.literal("Canyon " + Long.toUnsignedString(owner.id(), 16)
                + ": " + arms.size() + " ravine arms from " + entrances.size() + " mapped entrances."), false);
        for (CanyonRavinePlanner.RavineArm arm : arms) {
            // For a route of four or five points, size / 2 picks index 2.
            CanyonRavinePlanner.RoutePoint middle = arm.route().get(arm.route().size() / 2);
            // Each route point is sampled against all arms, so this costs route points times arms
            // per arm. A point counts as joined when the footprint reports more than one overlap
            // there.
            long mergedPoints = arm.route().stream().filter(point -> footprint.sample(
                    owner, arms, point.x(), point.z()).overlaps() > 1).count();
            // The far end is rounded to a block and checked through the seeded query. A
            // non-negative signed distance prints "yes".
            CanyonRavineQuery.RavineSample farEnd = ravineQuery.sample(
                    (int) Math.round(arm.end().x()), (int) Math.round(arm.end().z()));
            source.sendSuccess(() -> Component.literal("Entrance #" + arm.entranceIndex()
                    + " | length " + Math.round(arm.length()) + " | joined route points "
                    + mergedPoints + " | far end found " + (farEnd.signedDistance() >= 0.0 ? "yes" : "NO")
                    + " | start ").append(ravineWaypoint(generator, arm.start()))
                    .append(Component.literal(" middle "))
                    .append(ravineWaypoint(generator, middle))
                    .append(Component.literal(" end "))
                    .append(ravineWaypoint(generator, arm.end())), false);
        }
        return arms.size();
    }

    /** Creates a compact clickable suggestion to teleport directly to a route point. */
    private static MutableComponent ravineWaypoint(
            BarrenDirectChunkGenerator generator, CanyonRavinePlanner.RoutePoint point) {
        // As in the entrance listing, the shown Y is surface plus five, matching the suggested
        // teleport command.
        int x = (int) Math.round(point.x());
        int z = (int) Math.round(point.z());
        int y = generator.sampleTerrain(x, z).surfaceHeight() + 5;
        String tp = "/tp @s " + x + " " + y + " " + z;
        return ComponentUtils.wrapInSquareBrackets(Component.literal(x + ", " + y + ", " + z))
                .withStyle(style -> style.withColor(ChatFormatting.GREEN)
                        .withClickEvent(new ClickEvent(
                                ClickEvent.Action.SUGGEST_COMMAND, tp)));
    }

    /**
     * Carries the sampled surface height alongside the position, so refinement and the reply reuse
     * it without resampling.
     */
    private record SearchResult(int x, int surfaceY, int z) {
    }
}
