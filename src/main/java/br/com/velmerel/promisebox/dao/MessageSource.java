/*
 * Builds and hands out an in-memory table of 400 string pairs, where each key passage_NNN maps to
 * message_NNN with the same three-digit number, from 001 to 400. Callers normally reach it through
 * getInstance, which creates one shared object when none exists yet and returns that same object
 * afterwards, so the shared table is filled once. The constructor does all the filling, and
 * getData then exposes the map itself, so reads and writes by callers act directly on that table.
 * The initial contents come only from the put calls in the constructor.
 */
package br.com.velmerel.promisebox.dao;

import java.util.HashMap;

/**
 * Holds one HashMap of string keys to string values and offers two ways to reach it: the shared
 * object from getInstance, or a fresh object from the public constructor. Both paths run the same
 * constructor, so every object starts with the same 400 pairs; they differ only in whether the
 * object, and with it the map, is shared with other callers through the static field.
 */
public class MessageSource
{
    /**
     * Shared object returned by getInstance. It stays null until the first getInstance call, and
     * once set, the code here never reassigns it, so later calls return the object created then.
     * Objects made directly with new are not stored here.
     */
    private static MessageSource instance;
    
    /**
     * Lookup table filled by the constructor. The field initializer runs before the constructor
     * body, which is why the put calls can use the map straight away. No key repeats, so the map
     * holds exactly 400 entries after construction. A get for a key outside that set, such as
     * passage_401 or passage_000, returns null rather than throwing.
     */
    private HashMap<String, String> data = new HashMap<String, String>();
    
    /**
     * Returns the shared object, creating it on first use. The first call pays for building all
     * 400 entries; later calls only compare the field with null and return it. Because getData
     * hands back the map itself, an entry that a caller adds, removes or replaces through the
     * shared object is visible to every other caller of this method.
     */
    public static MessageSource getInstance()
    {
        // The field is null only before the shared object has been created; this check is what
        // makes the table get built once rather than on every call.
        if (instance == null)
        {
            // Runs the full constructor, so all 400 pairs are in the map before the reference is
            // stored and returned.
            instance = new MessageSource();
        }
        
        // Once set, the field keeps the same reference, so callers may cache the returned object
        // or compare it with ==; they all work on one map.
        return instance;
    }

    /**
     * Fills the map with the fixed pairs through 400 sequential put calls. Because the constructor
     * is public, new MessageSource() produces its own separate map with the same starting content;
     * changes to that map do not reach the shared object from getInstance, and the reverse holds
     * as well. Adding or renaming an entry means adding or editing a put call here.
     */
    public MessageSource()
    {
        // Keys use a fixed prefix plus a three-digit, zero-padded number, and each value repeats
        // that number under its own prefix. Lookups must match exactly: passage_1 or passage_01
        // find nothing, while passage_001 yields message_001. The order of these calls does not
        // change the result, since HashMap keeps no insertion order and no key repeats; a repeated
        // key would make the later put replace the earlier value without any error.
        data.put("passage_001", "message_001");
        data.put("passage_002", "message_002");
        data.put("passage_003", "message_003");
        data.put("passage_004", "message_004");
        data.put("passage_005", "message_005");
        data.put("passage_006", "message_006");
        data.put("passage_007", "message_007");
        data.put("passage_008", "message_008");
        data.put("passage_009", "message_009");
        data.put("passage_010", "message_010");
        data.put("passage_011", "message_011");
        data.put("passage_012", "message_012");
        data.put("passage_013", "message_013");
        data.put("passage_014", "message_014");
        data.put("passage_015", "message_015");
        data.put("passage_016", "message_016");
        data.put("passage_017", "message_017");
        data.put("passage_018", "message_018");
        data.put("passage_019", "message_019");
        data.put("passage_020", "message_020");
        data.put("passage_021", "message_021");
        data.put("passage_022", "message_022");
        data.put("passage_023", "message_023");
        data.put("passage_024", "message_024");
        data.put("passage_025", "message_025");
        data.put("passage_026", "message_026");
        data.put("passage_027", "message_027");
        data.put("passage_028", "message_028");
        data.put("passage_029", "message_029");
        data.put("passage_030", "message_030");
        data.put("passage_031", "message_031");
        data.put("passage_032", "message_032");
        data.put("passage_033", "message_033");
        data.put("passage_034", "message_034");
        data.put("passage_035", "message_035");
        data.put("passage_036", "message_036");
        data.put("passage_037", "message_037");
        data.put("passage_038", "message_038");
        data.put("passage_039", "message_039");
        data.put("passage_040", "message_040");
        data.put("passage_041", "message_041");
        data.put("passage_042", "message_042");
        data.put("passage_043", "message_043");
        data.put("passage_044", "message_044");
        data.put("passage_045", "message_045");
        data.put("passage_046", "message_046");
        data.put("passage_047", "message_047");
        data.put("passage_048", "message_048");
        data.put("passage_049", "message_049");
        // The numbers run without gaps, so for any n from 1 to 400 the key is passage_ followed by
        // n padded to three digits. For example, n = 50 gives passage_050, which maps to
        // message_050.
        data.put("passage_050", "message_050");
        data.put("passage_051", "message_051");
        data.put("passage_052", "message_052");
        data.put("passage_053", "message_053");
        data.put("passage_054", "message_054");
        data.put("passage_055", "message_055");
        data.put("passage_056", "message_056");
        data.put("passage_057", "message_057");
        data.put("passage_058", "message_058");
        data.put("passage_059", "message_059");
        data.put("passage_060", "message_060");
        data.put("passage_061", "message_061");
        data.put("passage_062", "message_062");
        data.put("passage_063", "message_063");
        data.put("passage_064", "message_064");
        data.put("passage_065", "message_065");
        data.put("passage_066", "message_066");
        data.put("passage_067", "message_067");
        data.put("passage_068", "message_068");
        data.put("passage_069", "message_069");
        data.put("passage_070", "message_070");
        data.put("passage_071", "message_071");
        data.put("passage_072", "message_072");
        data.put("passage_073", "message_073");
        data.put("passage_074", "message_074");
        data.put("passage_075", "message_075");
        data.put("passage_076", "message_076");
        data.put("passage_077", "message_077");
        data.put("passage_078", "message_078");
        data.put("passage_079", "message_079");
        data.put("passage_080", "message_080");
        data.put("passage_081", "message_081");
        data.put("passage_082", "message_082");
        data.put("passage_083", "message_083");
        data.put("passage_084", "message_084");
        data.put("passage_085", "message_085");
        data.put("passage_086", "message_086");
        data.put("passage_087", "message_087");
        data.put("passage_088", "message_088");
        data.put("passage_089", "message_089");
        data.put("passage_090", "message_090");
        data.put("passage_091", "message_091");
        data.put("passage_092", "message_092");
        data.put("passage_093", "message_093");
        data.put("passage_094", "message_094");
        data.put("passage_095", "message_095");
        data.put("passage_096", "message_096");
        data.put("passage_097", "message_097");
        data.put("passage_098", "message_098");
        data.put("passage_099", "message_099");
        // From here on the number fills all three digits, so no zero is prepended: n = 100 gives
        // passage_100, while n = 99 gave passage_099. Every key and every value is therefore
        // eleven characters long, eight for the prefix and three for the number.
        data.put("passage_100", "message_100");
        data.put("passage_101", "message_101");
        data.put("passage_102", "message_102");
        data.put("passage_103", "message_103");
        data.put("passage_104", "message_104");
        data.put("passage_105", "message_105");
        data.put("passage_106", "message_106");
        data.put("passage_107", "message_107");
        data.put("passage_108", "message_108");
        data.put("passage_109", "message_109");
        data.put("passage_110", "message_110");
        data.put("passage_111", "message_111");
        data.put("passage_112", "message_112");
        data.put("passage_113", "message_113");
        data.put("passage_114", "message_114");
        data.put("passage_115", "message_115");
        data.put("passage_116", "message_116");
        data.put("passage_117", "message_117");
        data.put("passage_118", "message_118");
        data.put("passage_119", "message_119");
        data.put("passage_120", "message_120");
        data.put("passage_121", "message_121");
        data.put("passage_122", "message_122");
        data.put("passage_123", "message_123");
        data.put("passage_124", "message_124");
        data.put("passage_125", "message_125");
        data.put("passage_126", "message_126");
        data.put("passage_127", "message_127");
        data.put("passage_128", "message_128");
        data.put("passage_129", "message_129");
        data.put("passage_130", "message_130");
        data.put("passage_131", "message_131");
        data.put("passage_132", "message_132");
        data.put("passage_133", "message_133");
        data.put("passage_134", "message_134");
        data.put("passage_135", "message_135");
        data.put("passage_136", "message_136");
        data.put("passage_137", "message_137");
        data.put("passage_138", "message_138");
        data.put("passage_139", "message_139");
        data.put("passage_140", "message_140");
        data.put("passage_141", "message_141");
        data.put("passage_142", "message_142");
        data.put("passage_143", "message_143");
        data.put("passage_144", "message_144");
        data.put("passage_145", "message_145");
        data.put("passage_146", "message_146");
        data.put("passage_147", "message_147");
        data.put("passage_148", "message_148");
        data.put("passage_149", "message_149");
        data.put("passage_150", "message_150");
        data.put("passage_151", "message_151");
        data.put("passage_152", "message_152");
        data.put("passage_153", "message_153");
        data.put("passage_154", "message_154");
        data.put("passage_155", "message_155");
        data.put("passage_156", "message_156");
        data.put("passage_157", "message_157");
        data.put("passage_158", "message_158");
        data.put("passage_159", "message_159");
        data.put("passage_160", "message_160");
        data.put("passage_161", "message_161");
        data.put("passage_162", "message_162");
        data.put("passage_163", "message_163");
        data.put("passage_164", "message_164");
        data.put("passage_165", "message_165");
        data.put("passage_166", "message_166");
        data.put("passage_167", "message_167");
        data.put("passage_168", "message_168");
        data.put("passage_169", "message_169");
        data.put("passage_170", "message_170");
        data.put("passage_171", "message_171");
        data.put("passage_172", "message_172");
        data.put("passage_173", "message_173");
        data.put("passage_174", "message_174");
        data.put("passage_175", "message_175");
        data.put("passage_176", "message_176");
        data.put("passage_177", "message_177");
        data.put("passage_178", "message_178");
        data.put("passage_179", "message_179");
        data.put("passage_180", "message_180");
        data.put("passage_181", "message_181");
        data.put("passage_182", "message_182");
        data.put("passage_183", "message_183");
        data.put("passage_184", "message_184");
        data.put("passage_185", "message_185");
        data.put("passage_186", "message_186");
        data.put("passage_187", "message_187");
        data.put("passage_188", "message_188");
        data.put("passage_189", "message_189");
        data.put("passage_190", "message_190");
        data.put("passage_191", "message_191");
        data.put("passage_192", "message_192");
        data.put("passage_193", "message_193");
        data.put("passage_194", "message_194");
        data.put("passage_195", "message_195");
        data.put("passage_196", "message_196");
        data.put("passage_197", "message_197");
        data.put("passage_198", "message_198");
        data.put("passage_199", "message_199");
        // Once this call returns, the map holds 200 of its 400 entries. The map was created with
        // HashMap's default capacity, so it grows its internal table several times during these
        // puts.
        data.put("passage_200", "message_200");
        data.put("passage_201", "message_201");
        data.put("passage_202", "message_202");
        data.put("passage_203", "message_203");
        data.put("passage_204", "message_204");
        data.put("passage_205", "message_205");
        data.put("passage_206", "message_206");
        data.put("passage_207", "message_207");
        data.put("passage_208", "message_208");
        data.put("passage_209", "message_209");
        data.put("passage_210", "message_210");
        data.put("passage_211", "message_211");
        data.put("passage_212", "message_212");
        data.put("passage_213", "message_213");
        data.put("passage_214", "message_214");
        data.put("passage_215", "message_215");
        data.put("passage_216", "message_216");
        data.put("passage_217", "message_217");
        data.put("passage_218", "message_218");
        data.put("passage_219", "message_219");
        data.put("passage_220", "message_220");
        data.put("passage_221", "message_221");
        data.put("passage_222", "message_222");
        data.put("passage_223", "message_223");
        data.put("passage_224", "message_224");
        data.put("passage_225", "message_225");
        data.put("passage_226", "message_226");
        data.put("passage_227", "message_227");
        data.put("passage_228", "message_228");
        data.put("passage_229", "message_229");
        data.put("passage_230", "message_230");
        data.put("passage_231", "message_231");
        data.put("passage_232", "message_232");
        data.put("passage_233", "message_233");
        data.put("passage_234", "message_234");
        data.put("passage_235", "message_235");
        data.put("passage_236", "message_236");
        data.put("passage_237", "message_237");
        data.put("passage_238", "message_238");
        data.put("passage_239", "message_239");
        data.put("passage_240", "message_240");
        data.put("passage_241", "message_241");
        data.put("passage_242", "message_242");
        data.put("passage_243", "message_243");
        data.put("passage_244", "message_244");
        data.put("passage_245", "message_245");
        data.put("passage_246", "message_246");
        data.put("passage_247", "message_247");
        data.put("passage_248", "message_248");
        data.put("passage_249", "message_249");
        data.put("passage_250", "message_250");
        data.put("passage_251", "message_251");
        data.put("passage_252", "message_252");
        data.put("passage_253", "message_253");
        data.put("passage_254", "message_254");
        data.put("passage_255", "message_255");
        data.put("passage_256", "message_256");
        data.put("passage_257", "message_257");
        data.put("passage_258", "message_258");
        data.put("passage_259", "message_259");
        data.put("passage_260", "message_260");
        data.put("passage_261", "message_261");
        data.put("passage_262", "message_262");
        data.put("passage_263", "message_263");
        data.put("passage_264", "message_264");
        data.put("passage_265", "message_265");
        data.put("passage_266", "message_266");
        data.put("passage_267", "message_267");
        data.put("passage_268", "message_268");
        data.put("passage_269", "message_269");
        data.put("passage_270", "message_270");
        data.put("passage_271", "message_271");
        data.put("passage_272", "message_272");
        data.put("passage_273", "message_273");
        data.put("passage_274", "message_274");
        data.put("passage_275", "message_275");
        data.put("passage_276", "message_276");
        data.put("passage_277", "message_277");
        data.put("passage_278", "message_278");
        data.put("passage_279", "message_279");
        data.put("passage_280", "message_280");
        data.put("passage_281", "message_281");
        data.put("passage_282", "message_282");
        data.put("passage_283", "message_283");
        data.put("passage_284", "message_284");
        data.put("passage_285", "message_285");
        data.put("passage_286", "message_286");
        data.put("passage_287", "message_287");
        data.put("passage_288", "message_288");
        data.put("passage_289", "message_289");
        data.put("passage_290", "message_290");
        data.put("passage_291", "message_291");
        data.put("passage_292", "message_292");
        data.put("passage_293", "message_293");
        data.put("passage_294", "message_294");
        data.put("passage_295", "message_295");
        data.put("passage_296", "message_296");
        data.put("passage_297", "message_297");
        data.put("passage_298", "message_298");
        data.put("passage_299", "message_299");
        // HashMap is unordered, so iterating over getData() does not visit passage_001 through
        // passage_400 in this sequence. Callers that need numeric order have to sort the keys, and
        // plain string sorting gives numeric order here because every number has the same
        // three-digit width.
        data.put("passage_300", "message_300");
        data.put("passage_301", "message_301");
        data.put("passage_302", "message_302");
        data.put("passage_303", "message_303");
        data.put("passage_304", "message_304");
        data.put("passage_305", "message_305");
        data.put("passage_306", "message_306");
        data.put("passage_307", "message_307");
        data.put("passage_308", "message_308");
        data.put("passage_309", "message_309");
        data.put("passage_310", "message_310");
        data.put("passage_311", "message_311");
        data.put("passage_312", "message_312");
        data.put("passage_313", "message_313");
        data.put("passage_314", "message_314");
        data.put("passage_315", "message_315");
        data.put("passage_316", "message_316");
        data.put("passage_317", "message_317");
        data.put("passage_318", "message_318");
        data.put("passage_319", "message_319");
        data.put("passage_320", "message_320");
        data.put("passage_321", "message_321");
        data.put("passage_322", "message_322");
        data.put("passage_323", "message_323");
        data.put("passage_324", "message_324");
        data.put("passage_325", "message_325");
        data.put("passage_326", "message_326");
        data.put("passage_327", "message_327");
        data.put("passage_328", "message_328");
        data.put("passage_329", "message_329");
        data.put("passage_330", "message_330");
        data.put("passage_331", "message_331");
        data.put("passage_332", "message_332");
        data.put("passage_333", "message_333");
        data.put("passage_334", "message_334");
        data.put("passage_335", "message_335");
        data.put("passage_336", "message_336");
        data.put("passage_337", "message_337");
        data.put("passage_338", "message_338");
        data.put("passage_339", "message_339");
        data.put("passage_340", "message_340");
        data.put("passage_341", "message_341");
        data.put("passage_342", "message_342");
        data.put("passage_343", "message_343");
        data.put("passage_344", "message_344");
        data.put("passage_345", "message_345");
        data.put("passage_346", "message_346");
        data.put("passage_347", "message_347");
        data.put("passage_348", "message_348");
        data.put("passage_349", "message_349");
        data.put("passage_350", "message_350");
        data.put("passage_351", "message_351");
        data.put("passage_352", "message_352");
        data.put("passage_353", "message_353");
        data.put("passage_354", "message_354");
        data.put("passage_355", "message_355");
        data.put("passage_356", "message_356");
        data.put("passage_357", "message_357");
        data.put("passage_358", "message_358");
        data.put("passage_359", "message_359");
        data.put("passage_360", "message_360");
        data.put("passage_361", "message_361");
        data.put("passage_362", "message_362");
        data.put("passage_363", "message_363");
        data.put("passage_364", "message_364");
        data.put("passage_365", "message_365");
        data.put("passage_366", "message_366");
        data.put("passage_367", "message_367");
        data.put("passage_368", "message_368");
        data.put("passage_369", "message_369");
        data.put("passage_370", "message_370");
        data.put("passage_371", "message_371");
        data.put("passage_372", "message_372");
        data.put("passage_373", "message_373");
        data.put("passage_374", "message_374");
        data.put("passage_375", "message_375");
        data.put("passage_376", "message_376");
        data.put("passage_377", "message_377");
        data.put("passage_378", "message_378");
        data.put("passage_379", "message_379");
        data.put("passage_380", "message_380");
        data.put("passage_381", "message_381");
        data.put("passage_382", "message_382");
        data.put("passage_383", "message_383");
        data.put("passage_384", "message_384");
        data.put("passage_385", "message_385");
        data.put("passage_386", "message_386");
        data.put("passage_387", "message_387");
        data.put("passage_388", "message_388");
        data.put("passage_389", "message_389");
        data.put("passage_390", "message_390");
        data.put("passage_391", "message_391");
        data.put("passage_392", "message_392");
        data.put("passage_393", "message_393");
        data.put("passage_394", "message_394");
        data.put("passage_395", "message_395");
        data.put("passage_396", "message_396");
        data.put("passage_397", "message_397");
        data.put("passage_398", "message_398");
        data.put("passage_399", "message_399");
        // Last entry: the highest key is passage_400, and the map's size after construction is
        // 400. Extending the table means continuing with passage_401 in the same padded form,
        // which keeps string order of keys in step with numeric order up to 999.
        data.put("passage_400", "message_400");
    }

    /**
     * Returns the map held by this object, not a copy, so callers see its current contents, and
     * any put, remove or clear they perform changes the table for every holder of the same object.
     * For the shared object from getInstance, such changes stay for as long as that object is in
     * use and are seen by all later callers.
     */
    public HashMap<String, String> getData()
    {
        // The declared return type is HashMap rather than the Map interface, so callers may rely
        // on HashMap-specific methods; changing the field's type would require changing this
        // signature as well.
        return data;
    }
}
