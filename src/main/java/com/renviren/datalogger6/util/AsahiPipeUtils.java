/*
 * Builds the pipe-size and wall-thickness choices for one fusion machine and pipe material, for
 * either the inner or the outer pipe, and checks user entries against them. The constructor stores
 * its inputs and runs initPipeArrays once, which queries AsahiMasterService twice. The first
 * query, with no sizes, fills pipeSizeList and the walls for the current selection. The second,
 * with the chosen outer and inner sizes, fills the filtered lists. isValidPipeSize and
 * isValidWallThickness read only the filtered and unit lists, and no setter rebuilds them.
 */
package com.renviren.datalogger6.util;

import com.renviren.datalogger6.model.PipeSize;
import com.renviren.datalogger6.model.data.dao.AsahiMaster;
import com.renviren.datalogger6.model.data.dao.AsahiPipeMaterial;
import com.renviren.datalogger6.model.data.dao.FusionMachine;
import com.renviren.datalogger6.model.data.service.AsahiMasterService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AsahiPipeUtils {

    private ArrayList<String> pipeSizeList = new ArrayList<>();                 // list of all pipe OD size applicable to pipe material
    private ArrayList<String> filteredPipeSizeList = new ArrayList<>();         // list of valid pipe ord size with either outer or innder pipe size
    private ArrayList<String> pipeUnitList = new ArrayList<>();                  // list of pipe size unit
    private ArrayList<String> wallSizeList = new ArrayList<>();                 // list of all wall thickness sizes applicable to pipe material and matching pipe od size
    private ArrayList<String> filteredWallSizeList = new ArrayList<>();         // list of valid wall thicknesses with pipe size
    private ArrayList<String> wallUnitList = new ArrayList<>();                 // list of wall unit
    private FusionMachine fusionMachine;
    private AsahiPipeMaterial asahiPipeMaterial;
    private PipeSize outerPipeSize;
    private PipeSize innerPipeSize;
    /**
     * Chooses the side every list describes: true reads the inner columns of each master row and
     * innerPipeSize, false the outer ones.
     */
    private boolean isInner;

    public AsahiPipeUtils(FusionMachine machine, AsahiPipeMaterial material, PipeSize outerPipeSize, PipeSize innerPipeSize, boolean isInner) {
        this.fusionMachine = machine;
        this.asahiPipeMaterial = material;
        this.outerPipeSize = outerPipeSize;
        this.innerPipeSize = innerPipeSize;
        this.isInner = isInner;
        // The lists are built only here, so later setter calls leave them as computed from these
        // arguments.
        initPipeArrays();
    }

    private void initPipeArrays() {
        pipeSizeList.clear();
        filteredPipeSizeList.clear();
        pipeUnitList.clear();
        wallSizeList.clear();
        filteredWallSizeList.clear();
        wallUnitList.clear();

        // With a null machine or material all six lists stay empty, so both validity checks return
        // false.
        if (fusionMachine != null && asahiPipeMaterial != null) {
            boolean isIPS = false;
            // Only material id 16 switches to the IPS columns and the inchIPS unit; every other
            // material uses the MM columns and mmOD.
            if (asahiPipeMaterial.getId() == 16) {
                isIPS = true;
            }

            // Keeps at most one decimal and drops a trailing zero, e.g. 110.0 becomes "110" and
            // 1.5 stays "1.5"; every list entry and lookup uses this text form.
            DecimalFormat format = new DecimalFormat("####.#");
            // Get valid inner and outer pipe size
            int wallType = asahiPipeMaterial.getWallType();
            // First pass gives no sizes; its rows feed pipeSizeList and wallSizeList.
            List<AsahiMaster> masters = AsahiMasterService.list(fusionMachine, wallType, asahiPipeMaterial.getId(), null, null);
            if (!ScUtils.isEmpty(masters)) {
                for (AsahiMaster m : masters) {
                    Double myPipeSize = isInner ? innerPipeSize.getPipeSize() : outerPipeSize.getPipeSize();
                    Double myWallSize = isInner ? innerPipeSize.getPipeWt() : outerPipeSize.getPipeWt();
                    // MM sizes are cut to whole numbers with intValue, e.g. 110.6 becomes 110; IPS
                    // sizes are used as stored.
                    Double pipeSize = isIPS ? (isInner ? m.getInnerPipeSizeIPS() : m.getPipeSizeIPS()) : Double.valueOf((isInner ? m.getInnerPipeSizeMM() : m.getPipeSizeMM()).intValue());
                    Double wallSize = isInner ? m.getInnerPipeWt() : m.getPipeWt();

                    if (isInner) {
                        // Add valid inner pipe size
                        if (isValidForMachine(fusionMachine, m, isIPS)) {
                            String pipeStr = format.format(pipeSize);
                            if (!pipeSizeList.contains(pipeStr)) {
                                pipeSizeList.add(pipeStr);
                            }
                            // Add valid inner wall thickness
                            if (pipeSize.equals(myPipeSize)) {
                                String wallStr = format.format(wallSize);
                                if (!wallSizeList.contains(wallStr)) {
                                    wallSizeList.add(wallStr);
                                }
                            }
                        }
                    } else {
                        // Add valid outer pipe size
                        boolean containsInnerPipeSize = false;
                        // An inner size counts as chosen only when present and above zero;
                        // otherwise every row may add outer sizes.
                        if (innerPipeSize != null && innerPipeSize.getPipeSize() != null && innerPipeSize.getPipeSize() > 0) {
                            containsInnerPipeSize = true;
                        }
                        // With an inner size chosen, only rows whose inner size (IPS value, or MM
                        // cut to an int) equals it add outer sizes, e.g. inner 90 keeps only rows
                        // with inner 90.
                        if (!containsInnerPipeSize || ((isIPS ? m.getInnerPipeSizeIPS().doubleValue() : m.getInnerPipeSizeMM().intValue()) == innerPipeSize.getPipeSize().doubleValue())) {
                            if (isValidForMachine(fusionMachine, m, isIPS)) {
                                String pipeStr = format.format(pipeSize);
                                if (!pipeSizeList.contains(pipeStr)) {
                                    pipeSizeList.add(pipeStr);
                                }
                                // Add valid outer wall thickness
                                if (pipeSize.equals(myPipeSize)) {
                                    String wallStr = format.format(wallSize);
                                    if (!wallSizeList.contains(wallStr)) {
                                        wallSizeList.add(wallStr);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Get other valid pipe size
            masters = AsahiMasterService.list(fusionMachine, wallType, asahiPipeMaterial.getId(), outerPipeSize, innerPipeSize);
            // Second pass: the call above passes the chosen sizes, and only its rows build the
            // filtered lists that the validity checks use.
            if (!ScUtils.isEmpty(masters)) {
                for (AsahiMaster m : masters) {
                    if (isValidForMachine(fusionMachine, m, isIPS)) {
                        String pipeStr;
                        String wallStr;
                        if (isIPS) {
                            pipeStr = format.format(isInner ? m.getInnerPipeSizeIPS() : m.getPipeSizeIPS());

                        } else {
                            // Here MM values skip the intValue cut, so 110.6 is stored as "110.6".
                            pipeStr = format.format(isInner ? m.getInnerPipeSizeMM() : m.getPipeSizeMM());
                        }
                        if (!filteredPipeSizeList.contains(pipeStr)) {
                            filteredPipeSizeList.add(pipeStr);
                        }
                        // Every accepted row adds its wall thickness, not only rows matching a
                        // selected size.
                        wallStr = format.format(isInner ? m.getInnerPipeWt() : m.getPipeWt());
                        if (!filteredWallSizeList.contains(wallStr)) {
                            filteredWallSizeList.add(wallStr);
                        }
                    }
                }
            }

            // Each unit list holds one entry, so the checks accept a single pipe unit and the wall
            // unit "DR".
            if (isIPS) {
                pipeUnitList.add("inchIPS");
            } else {
                pipeUnitList.add("mmOD");
            }
            wallUnitList.add("DR");
        }
    }

    /**
     * Compares strings, so size must use the same "####.#" text, e.g. "110" rather than "110.0".
     */
    public boolean isValidPipeSize(String size, String unit) {
        if(!ScUtils.isEmpty(pipeUnitList) && !ScUtils.isEmpty(filteredPipeSizeList)) {
            if(pipeUnitList.contains(unit) && filteredPipeSizeList.contains(size)) {
                return true;
            }
        }
        return false;
    }

    public boolean isValidWallThickness(String size, String unit) {
        if(!ScUtils.isEmpty(wallUnitList) && !ScUtils.isEmpty(filteredWallSizeList)) {
            if(wallUnitList.contains(unit) && filteredWallSizeList.contains(size)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always measures the row's outer size, even when the lists describe the inner pipe. It
     * converts that size to inches through PipeUtils, then to mm with 25.4, and keeps the row
     * inside the machine's whole-number min/max, bounds included. For example, 4.5 in gives 114.3
     * mm, which a max of 110 rejects.
     */
    private boolean isValidForMachine(FusionMachine machine, AsahiMaster m, boolean isIPS) {
        double od = 0;
        if (isIPS) {
            od = m.getPipeSizeIPS();
            od = PipeUtils.getPipeODInchesFromPipeSize(od, "inchIPS");
        } else {
            od = m.getPipeSizeMM().intValue();
            od = PipeUtils.getPipeODInchesFromPipeSize(od, "mmOD");
        }
        // A null machine accepts every row.
        if (machine != null) {
            if (od*25.4 < machine.getMinPipe().intValue() || od*25.4 > machine.getMaxPipe().intValue()) {
                return false;
            }
        }

        return true;
    }

    public FusionMachine getFusionMachine() {
        return fusionMachine;
    }

    public void setFusionMachine(FusionMachine machine) {
        this.fusionMachine = machine;
    }

    public AsahiPipeMaterial getAsahiPipeMaterial() {
        return asahiPipeMaterial;
    }

    public void setAsahiPipeMaterial(AsahiPipeMaterial mat) {
        this.asahiPipeMaterial = mat;
    }

    public ArrayList<String> getPipeSizeList() {
        return pipeSizeList;
    }

    public void setPipeSizeList(ArrayList<String> pipeSizeList) {
        this.pipeSizeList = pipeSizeList;
    }

    public ArrayList<String> getPipeUnitList() {
        return pipeUnitList;
    }

    public void setPipeUnitList(ArrayList<String> pipeUnitList) {
        this.pipeUnitList = pipeUnitList;
    }

    public ArrayList<String> getWallSizeList() {
        return wallSizeList;
    }

    public void setWallSizeList(ArrayList<String> wallSizeList) {
        this.wallSizeList = wallSizeList;
    }

    public ArrayList<String> getWallUnitList() {
        return wallUnitList;
    }

    public void setWallUnitList(ArrayList<String> wallUnitList) {
        this.wallUnitList = wallUnitList;
    }

    public ArrayList<String> getFilteredPipeSizeList() {
        return filteredPipeSizeList;
    }

    public void setFilteredPipeSizeList(ArrayList<String> filteredPipeSizeList) {
        this.filteredPipeSizeList = filteredPipeSizeList;
    }

    public ArrayList<String> getFilteredWallSizeList() {
        return filteredWallSizeList;
    }

    public void setFilteredWallSizeList(ArrayList<String> filteredWallSizeList) {
        this.filteredWallSizeList = filteredWallSizeList;
    }

    public PipeSize getOuterPipeSize() {
        return outerPipeSize;
    }

    /**
     * Changing a size here does not rebuild any list.
     */
    public void setOuterPipeSize(PipeSize outerPipeSize) {
        this.outerPipeSize = outerPipeSize;
    }

    public PipeSize getInnerPipeSize() {
        return innerPipeSize;
    }

    public void setInnerPipeSize(PipeSize innerPipeSize) {
        this.innerPipeSize = innerPipeSize;
    }

    public boolean isInner() {
        return isInner;
    }

    public void setInner(boolean inner) {
        isInner = inner;
    }
}
