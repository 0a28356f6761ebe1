/*
 * Checks the selection tables that DBHelper seeds on the first database open through
 * FusionTypeService, EfSpecificationService and PtestSpecificationService. Reads go through static
 * methods and saves through a new service instance. Each test compares the seeded rows in order,
 * then saves one new row with a seq after the seeded ones and reads it back both by id and by
 * name. Fusion types come as a cursor split by a flag and are read through typeNames, which closes
 * the cursor and releases the database the cursor kept open.
 */
package com.renviren.datalogger6.model.data.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.EfSpecification;
import com.renviren.datalogger6.model.data.dao.FusionType;
import com.renviren.datalogger6.model.data.dao.PtestSpecification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fusion-type, EF-spec and pressure-test-spec tables that DBHelper creates on the app's first
 * database open: the pickers' rows are there in seq order, and a row saved through its service
 * reads back by id and by name.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionTableServicesTest {

    @Test
    public void fusionTypesAreSeededAndASavedTypeReadsBack() {
        // The flag picks the set: false gives the four non-electrofusion types in seq order, true
        // gives ELECTROFUSION alone.
        assertEquals(Arrays.asList("BUTT", "SIDEWALL", "MITER", "DUAL"), typeNames(FusionTypeService.getCursorAll(false)));
        assertEquals(Arrays.asList("ELECTROFUSION"), typeNames(FusionTypeService.getCursorAll(true)));

        FusionType type = new FusionType();
        type.setTypeName("SADDLE");
        type.setDescription("SADDLE FUSION");
        type.setSeq(5);
        // save returns the id of the new row, used below for both lookups.
        int id = new FusionTypeService().save(type);

        FusionType back = FusionTypeService.findById(id);
        assertNotNull(back);
        // The id is read back as an Integer, so it is compared with a boxed value.
        assertEquals(Integer.valueOf(id), back.getId());
        assertEquals("SADDLE", back.getTypeName());
        assertEquals("SADDLE FUSION", back.getDescription());
        assertEquals(Integer.valueOf(5), back.getSeq());
        assertEquals(Integer.valueOf(id), FusionTypeService.findByName("SADDLE").getId());
        // A seeded row's description reads back by name, just as the saved one does.
        assertEquals("BUTT FUSION", FusionTypeService.findByName("BUTT").getDescription());
        // A name with no row gives null rather than an empty object.
        assertNull(FusionTypeService.findByName("NONE"));
    }

    @Test
    public void efSpecificationsAreSeededAndASavedSpecReadsBack() {
        List<String> names = new ArrayList<>();
        for (EfSpecification spec : EfSpecificationService.listAll()) {
            names.add(spec.getSpecName());
        }
        // listAll returns the five seeded specs in seq order.
        assertEquals(Arrays.asList("ASTM_F1290_19", "PPI_TR_49_2020", "PPI_MAB_01", "PPI_MAB_02", "EF_OTHER"), names);

        EfSpecification spec = new EfSpecification();
        spec.setSpecName("ISO_12176");
        spec.setDescription("ISO 12176");
        spec.setSeq(6);
        int id = new EfSpecificationService().save(spec);

        EfSpecification back = EfSpecificationService.findById(id);
        assertNotNull(back);
        assertEquals("ISO_12176", back.getSpecName());
        assertEquals("ISO 12176", back.getDescription());
        assertEquals(Integer.valueOf(6), back.getSeq());
        assertEquals(Integer.valueOf(id), EfSpecificationService.findByName("ISO_12176").getId());
        // The seeded spec's name and its description differ in form, so this checks the
        // description column for a seeded row.
        assertEquals("PPI TR-49 2020", EfSpecificationService.findByName("PPI_TR_49_2020").getDescription());
    }

    @Test
    public void pressureTestSpecificationsAreSeededAndASavedSpecReadsBack() {
        List<String> descriptions = new ArrayList<>();
        for (PtestSpecification spec : PtestSpecificationService.listAll()) {
            descriptions.add(spec.getDescription());
        }
        // The pressure-test specs are compared by description, with the five seeded rows in seq
        // order.
        assertEquals(Arrays.asList("ASTM F2164-13 HYDROSTATIC", "ASTM F2786-10 PNEUMATIC", "ISO 15874-1:2013",
                "AQUATHERM", "OTHER"), descriptions);

        PtestSpecification spec = new PtestSpecification();
        spec.setSpecName("EN_805");
        spec.setDescription("EN 805");
        spec.setSeq(6);
        int id = new PtestSpecificationService().save(spec);

        PtestSpecification back = PtestSpecificationService.findById(id);
        assertNotNull(back);
        assertEquals("EN_805", back.getSpecName());
        assertEquals("EN 805", back.getDescription());
        assertEquals(Integer.valueOf(6), back.getSeq());
        // The saved spec is found by its name as well as by its id.
        assertEquals(Integer.valueOf(id), PtestSpecificationService.findByName("EN_805").getId());
    }

    /**
     * Reads the picker's cursor the way FusionTypeCursorAdapter binds it, then closes it and the
     * database the cursor kept open.
     */
    private static List<String> typeNames(Cursor cursor) {
        List<String> names = new ArrayList<>();
        // A fresh cursor sits before the first row, so moveToNext reaches every row, and none when
        // the set is empty.
        while (cursor.moveToNext()) {
            // The FusionType constructor reads the cursor's current row, as the adapter does when
            // binding.
            names.add(new FusionType(cursor).getTypeName());
        }
        // The cursor is closed before the database is released, since the cursor reads from that
        // database.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return names;
    }
}
